/*
 * Computes per-glyph reveal frames. RevealSpring turns a heartbeat into a stiffness and a duration
 * into a settling time, and glyphFrame mixes its curve with a smoothstep fade into opacity, blur
 * and a settled flag.
 */
package app.cylario.textreveal

import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.min
import kotlin.math.pow

internal class RevealSpring(
    private val duration: Double,
    heartbeat: Double,
) {
    private val response = 1.15 * heartbeat
    private val stiffness = (2.0 * Math.PI / maxOf(response, 0.05)).pow(2.0)
    private val settledFraction = 0.999
    val settlingDuration: Double

    init {
        val decay = 4.0 * Math.PI
        val omega = 2.0 * decay / 3.0
        // This is 0.7 × duration plus a tail of ln(1/0.999)/(4π/3) ≈ 0.00024 s, never below 0.01;
        // a duration of 0.9 gives about 0.630 s.
        settlingDuration = (duration * 0.7 + ln(1.0 / settledFraction) / (decay - omega)).coerceAtLeast(0.01)
    }

    /** Displacement fraction at `time`: 1 at start, easing to 0 at rest. */
    fun value(time: Double): Double {
        if (time <= 0) return 1.0
        val decay = 4.0 * Math.PI
        val omega = 2.0 * decay / 3.0
        val c2 = (decay * decay - stiffness) / (omega * omega)
        // Because amplitude + c2 = 1, value is exactly 1 at time zero.
        val amplitude = 1.0 - c2
        return amplitude * exp(-decay * time) * cos(omega * time) +
            c2 * exp(-omega * time) * cos(decay * time)
    }
}

internal data class GlyphFrame(
    val alpha: Float,
    val remaining: Float,
    val settled: Boolean,
)

internal fun glyphFrame(local: Double, duration: Double, spring: RevealSpring): GlyphFrame {
    /**
     * Once settled, progress is forced to 1, so blur becomes 0.
     */
    val progress = if (local >= spring.settlingDuration) 1.0 else min(1.0 - spring.value(local), 1.0)
    /**
     * This is smoothstep over 70% of duration: a ratio of 0.5 gives 0.5, and the result caps at 1.
     */
    val ease = min(local / (duration * 0.7), 1.0).let { it * it * (3 - 2 * it) }
    return GlyphFrame(
        alpha = ease.toFloat(),
        remaining = (1 - progress).toFloat(),
        settled = local >= spring.settlingDuration,
    )
}
