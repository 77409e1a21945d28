/*
 * Expo record carrying a single Int index field, defaulting to zero.
 */
package app.cylario.focuscarousel

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

internal class IndexEvent(@Field val index: Int = 0) : Record
