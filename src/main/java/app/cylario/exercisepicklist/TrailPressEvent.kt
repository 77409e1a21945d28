/*
 * Record payload with a single string id field, empty by default.
 */
package app.cylario.exercisepicklist

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

class TrailPressEvent(@Field val id: String = "") : Record
