/*
 * Expo record with a single id field that defaults to an empty string.
 */
package app.cylario.focussetrail

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

class SetPressEvent(@Field val id: String = "") : Record
