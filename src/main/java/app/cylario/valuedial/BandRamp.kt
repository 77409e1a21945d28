/*
 * Scales a position y on the track, from 0 at the top to 1 at the bottom, by a smooth fade near
 * either end, keeping the weaker of the two fades.
 */
package app.cylario.valuedial

import kotlin.math.PI
import kotlin.math.cos

/**
 * The dial's fades at the top and bottom of its track.
 *
 * Each is a half-cosine ramp: the rate is gentle at both ends, so the drop departs from and meets
 * the flat stretch without a break in the slope.
 */
internal class BandRamp(
    private val top: Float,
    private val bottom: Float,
) {

    /**
     * 1 through the dial's middle and 0 up past the top and down past the bottom. [lag] is how much
     * later the fade begins, as a fraction of its own height.
     */
    fun strength(y: Float, lag: Float = 0f): Float =
        minOf(ease(y, top, lag), ease(1f - y, bottom, lag))

    private fun ease(edge: Float, ramp: Float, lag: Float): Float {
        // A zero or negative ramp means that side never fades.
        if (ramp <= 0f) return 1f
        // With edge 0.05, ramp 0.1 and lag 0.2, progress is (0.5 − 0.2) / 0.8 = 0.375, which the
        // cosine eases to about 0.31.
        val progress = (((edge / ramp) - lag) / (1f - lag)).coerceIn(0f, 1f)
        return ((1.0 - cos(PI * progress)) / 2.0).toFloat()
    }
}
