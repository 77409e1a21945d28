/*
 * Models a rest countdown whose remaining time is worked out from the phase on every call rather
 * than ticked down as state. The gauge fraction is always derived from the clamped whole-second
 * figure.
 */
package app.cylario.focusledger

import kotlin.math.max
import kotlin.math.min

/** A rest timer as a structured value.
 *
 *  `running` counts wall time down to an absolute `endsAt`, `paused` holds a
 *  stored `leftMs`; any other phase reads as zero time left.
 */
data class LedgerRest(
    val id: String,
    val key: String,
    val kind: String,
    val phase: String,
    /** Seconds. */
    val target: Double,
    /** Wall-clock end for the `running` phase. */
    val endsAt: Double?,
    /** Frozen remaining time for the `paused` phase. */
    val leftMs: Double?,
    val nextTitle: String,
    val nextDetail: String,
    val label: String,
    val ready: String,
    val paused: String,
    val after: String,
    val addLabel: String,
    val addShort: String,
) {
    /** Whole seconds left on the clock, clamped to `0..target`. */
    fun secondsLeft(nowMs: Long): Int {
        // A running timer with no end time gives a negative remainder, which the clamp below turns
        // into zero.
        val remainingMs =
            when (phase) {
                "running" -> (endsAt ?: 0.0) - nowMs
                "paused" -> leftMs ?: 0.0
                else -> 0.0
            }
        // The remainder is capped at the target, then rounded up: target 60 s with 1500 ms left
        // gives ceil(1.5) = 2, and 90000 ms left gives 60.
        return kotlin.math
            .ceil(min(max(0.0, target * 1000), max(0.0, remainingMs)) / 1000.0)
            .toInt()
    }

    /** Fraction of the countdown still to go, for the rest gauge. */
    fun fraction(nowMs: Long): Float = if (target > 0) min(1.0, secondsLeft(nowMs) / target).toFloat() else 0f
}
