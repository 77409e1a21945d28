package app.cylario.weekcardrail

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

/**
 * `onMeasure` — the measured height.
 */
class MeasureEvent(@Field val height: Double = 0.0) : Record
