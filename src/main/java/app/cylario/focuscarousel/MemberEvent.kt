/*
 * Expo record carrying a single Int member field, defaulting to zero.
 */
package app.cylario.focuscarousel

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

internal class MemberEvent(@Field val member: Int = 0) : Record
