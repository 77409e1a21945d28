/*
 * Expo record carrying a single Int station field, defaulting to zero.
 */
package app.cylario.focuscarousel

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

internal class StationEvent(@Field val station: Int = 0) : Record
