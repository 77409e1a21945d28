/*
 * Record carrying one integer id field, which defaults to 0.
 */
package app.cylario.exercisepicklist

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

internal class PickIdEvent(@Field val id: Int = 0) : Record
