/*
 * Holds a single height value as an Expo record, defaulting to zero.
 */
package app.cylario.textreveal

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

class MeasureEvent(
    @Field val height: Double = 0.0,
) : Record
