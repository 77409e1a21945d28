/*
 * Draws one frame of the pulse at time t from the shared PulseLine: an additive blurred glow along
 * the recent trail, the letters up to the head, the gaps fading behind it, then the head. Each
 * stage that changes opacity, blend, blur or clip saves them and the canvas first, and restores
 * them in a finally block, so that nothing leaks into later drawing.
 */
package app.cylario.ranshowreel

import android.graphics.Shader
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt

/** Draws the pulse line's written letters, fading trace, glow and head at time t. */
class PulseTrace(private val palette: ShowreelPalette) {
    /**
     * A dark palette uses mark for the glow and shine for the head core; a light palette swaps the
     * two.
     */
    val ink: Rgba get() = palette.mark
    val haze: Rgba get() = if (palette.dark) palette.mark else palette.shine
    val hot: Rgba get() = if (palette.dark) palette.shine else palette.mark

    fun draw(gc: Gc, t: Double) {
        val line = PulseLine.shared
        val u = line.head(t)
        // Nothing is drawn once the line has closed, or before the head passes sweep 0.
        if (t >= PulseScore.CLOSED || u <= 0) return
        val (h, written) = line.point(u)
        val beat = beat(t)
        drawGlow(gc, line, u, beat)
        // Letters, written up to the head's length along the line.
        for (letter in line.letters) {
            if (written <= letter.lengthFrom) continue
            // A reached letter is trimmed to the fraction written, so a length halfway between
            // lengthFrom and lengthTo draws half the outline.
            val drawn = progress(written, letter.lengthFrom, letter.lengthTo)
            gc.stroke(trimPolyline(letter.points, letter.lengths, drawn), ink, CORE, true)
        }
        // Straight stretches, fading out behind the head.
        for (gap in line.gaps) {
            // Only the last TAIL of sweep behind the head, clipped to the gap, is stroked.
            val s = max(gap.sweepFrom, u - PulseScore.TAIL)
            val e = min(gap.sweepTo, u)
            if (e <= s) continue
            gc.stroke(line.path(s, e), fading(ink, gap.x(u), gap.x(u - PulseScore.TAIL)), CORE)
        }
        val savedOpacity = gc.opacity
        val savedPlus = gc.plus
        val savedBlur = gc.blur
        gc.canvas.save()
        try {
            gc.plus = true
            drawHead(gc, line, u, h, beat)
        } finally {
            gc.canvas.restore()
            gc.opacity = savedOpacity
            gc.plus = savedPlus
            gc.blur = savedBlur
        }
    }

    private fun drawGlow(gc: Gc, line: PulseLine, u: Double, beat: Double) {
        val savedOpacity = gc.opacity
        val savedPlus = gc.plus
        val savedBlur = gc.blur
        gc.canvas.save()
        try {
            gc.clip(rectPath(REACH_X, REACH_Y, REACH_W, REACH_H))
            gc.plus = true
            gc.blur = SOFTNESS
            // Each slice covers TAIL/16 of sweep, nearest first; alpha falls from about 0.95 at
            // k=0 to about 0.004 at k=15, before the 0.75*beat scale and the cap at 1.
            for (k in 0 until SLICES) {
                val sliceTo = u - PulseScore.TAIL * k / SLICES
                if (sliceTo <= 0) break
                val sliceFrom = max(0.0, u - PulseScore.TAIL * (k + 1) / SLICES)
                val alpha = (1 - (k + 0.5) / SLICES).pow(1.6)
                gc.stroke(line.path(sliceFrom, sliceTo), haze.alpha(min(1.0, alpha * 0.75 * beat)), 6.0)
            }
        } finally {
            gc.canvas.restore()
            gc.opacity = savedOpacity
            gc.plus = savedPlus
            gc.blur = savedBlur
        }
    }

    private fun drawHead(gc: Gc, line: PulseLine, u: Double, h: Pt, beat: Double) {
        // Fading streak behind the head.
        val tailSweep = u - HEAT
        val (tail, _) = line.point(tailSweep)
        // The streak is skipped when it is under half a unit long, as when point clamps both of
        // its ends together.
        if (tail.distance(h) > 0.5) {
            gc.stroke(line.path(tailSweep, u), Gc.linear(h, tail, listOf(hot, hot.alpha(0.0))), CORE * 1.3, true)
        }
        for ((radius, alpha) in listOf(
            HEAT * sqrt(beat) to 0.8,
            28.0 to 0.12 * beat,
        )) {
            gc.fill(discPath(h.x, h.y, radius), Gc.radial(h, radius, haze.alpha(alpha), haze.alpha(0.0)))
        }
        // Bright core of the head.
        gc.fill(discPath(h.x, h.y, CORE * 1.05), hot)
    }

    /** Fades from opaque at [headX] to transparent at [tailX] along a 1.6 power curve. */
    private fun fading(color: Rgba, headX: Double, tailX: Double): Shader {
        val head = Pt(headX, 0.0)
        val tail = Pt(tailX, 0.0)
        // Six evenly spaced stops with alphas of about 1, 0.70, 0.44, 0.23, 0.08 and 0.
        val colors = (0..5).map { color.alpha((1 - it / 5.0).pow(1.6)) }
        val stops = FloatArray(6) { it / 5.0f }
        return Gc.linear(head, tail, colors, stops)
    }

    companion object {
        // Length of the head's streak in sweep value, and the stroke width of the trace.
        private const val HEAT = 9.0
        const val CORE = 2.2
        // Clip rectangle of the glow.
        private const val REACH_X = -100.0
        private const val REACH_Y = -90.0
        private const val REACH_W = 310.0
        private const val REACH_H = 170.0
        private const val SOFTNESS = 4.5
        private const val SLICES = 16

        /** Pulse strength at time [t]. */
        fun beat(t: Double): Double = pulseBeat(t)
    }
}
