/*
 * Supplies the clamped ramps, angle conversions and morph constants that QuoteBubbleShape uses.
 */
package app.cylario.quoteglass

import kotlin.math.PI
import kotlin.math.max
import kotlin.math.min

/**
 * Clamped progress of t across [start, end]; for example, span(0.6, 0.2, 1) is 0.5.
 */
internal fun span(t: Float, start: Float, end: Float) = min(1f, max(0f, (t - start) / (end - start)))

internal fun radians(degrees: Float) = PI.toFloat() * degrees / 180f

internal fun degrees(radians: Float) = 180f * radians / PI.toFloat()

/**
 * Linear blend where t of 0 gives a and t of 1 gives b.
 */
internal fun mix(a: Float, b: Float, t: Float) = a + (b - a) * t

/** How far the tail's tip corner is rounded off. */
internal const val TIP_RADIUS = 1.5f

/** Width morphs over [0, LEAD] of the progress; height, radius and top over [1 - LEAD, 1]. */
internal const val LEAD = .8f
