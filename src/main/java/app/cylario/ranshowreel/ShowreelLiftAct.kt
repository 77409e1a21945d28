/*
 * Draws the lift act onto a Gc for times from 0.73 up to 1.44. All geometry is computed from t
 * alone by height, slide, innerPlate and bar, so any of them can be called on its own. draw shifts
 * everything by height(t), then paints the smear, the bar, the mirrored plate stacks and the
 * contact flash in that order. Each drawing step saves the canvas and the Gc's opacity, plus and
 * blur, and puts them back in a finally block so nothing leaks into later drawing.
 */
package app.cylario.ranshowreel

import android.graphics.Matrix
import android.graphics.Path
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

/**
 * The lift. The plates load onto the bar, the bar is driven up with a smeared frame
 * and settles into the lockup, with a contact flash as the plates clamp.
 */
internal class ShowreelLiftAct(private val palette: ShowreelPalette) {
    private val setting = SettingScore
    private val dumbbell = ShowreelShapes.Dumbbell

    /**
     * The cubic-bezier ease that shapes the upward drive from 14 to -24 in height.
     */
    private val drive = Ease.Bezier(0.4, 0.0, 0.1, 1.0)

    fun draw(gc: Gc, t: Double) {
        // Nothing is drawn outside this window; the plates begin to appear at 0.73, when their
        // entrance progress starts.
        if (t < setting.CUTLERY_EDGE || t >= setting.LETTERS_START) return
        val (savedOpacity, savedPlus, savedBlur) = Triple(gc.opacity, gc.plus, gc.blur)
        gc.canvas.save()
        try {
            gc.translate(0.0, height(t))
            drawSmear(gc, t)
            // The bar is skipped before 0.8, when its reach and color begin to animate.
            if (t >= 0.8) gc.fill(barPath(t), barColor(t))
            for (side in listOf(-1.0, 1.0)) gc.fill(stack(side, t), palette.mark)
            drawClack(gc, t)
        } finally {
            gc.canvas.restore()
            gc.opacity = savedOpacity
            gc.plus = savedPlus
            gc.blur = savedBlur
        }
    }

    /** Motion smear: faint trailing copies of the bar and plates while the bar is driven up. */
    private fun drawSmear(gc: Gc, t: Double) {
        // Only while the bar is driven up, between 1.08 and 1.26.
        if (t <= setting.DIP_END || t >= setting.PRESS_END) return
        val path = barPath(t)
        // addPath merges both plate stacks into the bar path, so every trailing copy is one fill.
        for (side in listOf(-1.0, 1.0)) path.addPath(stack(side, t))
        for (lag in listOf(2.0, 1.0)) {
            // Distance from where the bar was 0.022 × lag earlier to where it is now; while
            // rising, the earlier height is larger, so the copies trail below.
            val offset = height(t - 0.022 * lag) - height(t)
            // Copies that moved 2 units or less are skipped, so the smear shows only when the
            // motion is fast.
            if (abs(offset) <= 2.0) continue
            val (savedOpacity, savedPlus, savedBlur) = Triple(gc.opacity, gc.plus, gc.blur)
            gc.canvas.save()
            try {
                gc.translate(0.0, offset)
                // The lag-2 copy gets 0.1 opacity and the lag-1 copy 0.2, so the older copy is
                // fainter.
                gc.opacity = 0.2 / lag
                gc.fill(path, palette.mark)
            } finally {
                gc.canvas.restore()
                gc.opacity = savedOpacity
                gc.plus = savedPlus
                gc.blur = savedBlur
            }
        }
    }

    /** The bar's vertical offset: it sinks 14 under the plates, is driven up to -24, then settles back to 0. */
    fun height(t: Double): Double = when {
        // The phases chain 0 → 14 → -24 → 0, and each begins at the value the one before ends on.
        t < setting.DIP_START -> 0.0
        t < setting.DIP_END -> 14 * Ease.inOut(progress(t, setting.DIP_START, setting.DIP_END))
        t < setting.PRESS_END -> mix(
            14.0,
            -24.0,
            drive(progress(t, setting.DIP_END, setting.PRESS_END)),
        )
        else -> mix(
            -24.0,
            0.0,
            Ease.inOut(progress(t, setting.PRESS_END, 1.42)),
        )
    }

    /** How far the plates travel along the bar, with a small wobble as they land. */
    private fun slide(t: Double): Double {
        // Start offset of the plates: 100 minus the midpoint of the inner and outer plate centres;
        // it presses to 0 between 0.82 and 0.92.
        val halfSpan = 100.0 - (dumbbell.innerX + dumbbell.outerX) / 2
        // A 3-unit wobble between 0.92 and 1.14 makes the plates bounce as they land.
        val recoil = 3 * Ease.wobble(progress(t, setting.CLACK, setting.CLACK + 0.22), 1.0, 5.0)
        val press = mix(halfSpan, 0.0, Ease.`in`(progress(t, setting.CUTLERY_TURNED, setting.CLACK)))
        return press + recoil
    }

    /** The inner plate at a time, eased from the dumbbell's plate toward its final shape. */
    fun innerPlate(t: Double): Plate {
        // Between 1.2 and 1.4 the plate moves toward x 62, width 24, radius 6.
        val together = Ease.inOut(progress(t, setting.PART_START, setting.PART_END))
        return Plate(
            mix(dumbbell.innerX, ShowreelShapes.UPRIGHT_X, together),
            mix(dumbbell.innerW, ShowreelShapes.UPRIGHT_W, together),
            mix(dumbbell.innerRadius, 6.0, together),
        )
    }

    /** The plates on one side; the outer plate is dropped from 1.27 on. */
    private fun stack(side: Double, t: Double): Path {
        val present = Ease.out(progress(t, setting.CUTLERY_EDGE, setting.CUTLERY_TURNED))
        if (present <= 0.0) return Path()
        // side is -1 or 1, so the left stack is the right one mirrored about x = 0.
        val travel = slide(t) * side
        val plate = innerPlate(t)
        val shape = Path()
        shape.addRoundRect(
            rectF(
                plate.x * side - plate.width / 2 + travel, -dumbbell.innerH / 2,
                plate.width, dumbbell.innerH,
            ),
            plate.radius.toFloat(), plate.radius.toFloat(), Path.Direction.CW,
        )
        if (t < setting.OUTER_PLATES_FLY) shape.addRoundRect(
            rectF(
                dumbbell.outerX * side - dumbbell.outerW / 2 + travel, -dumbbell.outerH / 2,
                dumbbell.outerW, dumbbell.outerH,
            ),
            dumbbell.outerRadius.toFloat(), dumbbell.outerRadius.toFloat(),
            Path.Direction.CW,
        )
        // Midpoint between the inner and outer plate centres on this side, moved by the same
        // travel as the plates.
        val seam = (dumbbell.innerX + dumbbell.outerX) * side / 2 + travel
        val entering = Matrix()
        // Scale the plates in horizontally about their seam as they appear.
        entering.postTranslate((-seam).toFloat(), 0f)
        // The scale is sin(present·π/2), for example 0.707 at present 0.5, and it is floored at
        // 0.02 so the matrix never flattens the plates to zero width.
        entering.postScale(max(0.02, sin(present * Math.PI / 2)).toFloat(), 1f)
        entering.postTranslate(seam.toFloat(), 0f)
        return applying(shape, entering)
    }

    /** The bar grows to full length, retracts to the plates, then moves up and thins into its final place. */
    fun bar(t: Double): Bar {
        val plate = innerPlate(t)
        val reach = mix(
            56.0, dumbbell.halfLength,
            Ease.snap(progress(t, 0.8, 0.9)),
        )
        // Between 1.27 and 1.37 the right end pulls back from its full reach to the inner plate's
        // outer edge.
        val right = mix(reach, plate.x + plate.width / 2, Ease.snap(progress(t, setting.OUTER_PLATES_FLY, 1.37)))
        val lay = Ease.inOut(progress(t, setting.RISE_START, setting.RISE_END))
        // The centre and thickness share one ease, so the bar moves up and thins at the same pace.
        val center = mix(0.0, (ShowreelShapes.RESH_BAR_TOP + ShowreelShapes.RESH_BAR_BOTTOM) / 2, lay)
        val thickness = mix(dumbbell.bar, ShowreelShapes.RESH_BAR_BOTTOM - ShowreelShapes.RESH_BAR_TOP, lay)
        val press = Ease.snap(progress(t, setting.SPLIT_START, setting.SPLIT_END))
        return Bar(
            mix(-right, ShowreelShapes.RESH_BAR_LEFT, press), right,
            center - thickness / 2, center + thickness / 2,
        )
    }

    /** The bar fades from the edge tint to the mark as it loads. */
    private fun barColor(t: Double): Rgba {
        val load = Ease.out(progress(t, 0.8, 0.9))
        return palette.edge(palette.mark).mix(palette.mark, load)
    }

    /**
     * The corner radius is capped at 4 and at half the thickness, so the corners never overlap.
     */
    private fun barPath(t: Double): Path =
        roundRectPath(
            bar(t).left, bar(t).top, bar(t).right - bar(t).left, bar(t).bottom - bar(t).top,
            min(4.0, (bar(t).bottom - bar(t).top) / 2),
        )

    /** The contact: a flash beside each inner plate and four sparks per side. */
    private fun drawClack(gc: Gc, t: Double) {
        val on = progress(t, setting.CLACK, setting.DIP_END)
        if (on <= 0.0 || on >= 1.0) return
        val (savedOpacity, savedPlus, savedBlur) = Triple(gc.opacity, gc.plus, gc.blur)
        gc.canvas.save()
        try {
            gc.plus = true
            for (side in listOf(-1.0, 1.0)) {
                // One unit toward the centre from the inner plate's inner edge.
                val x = side * (dumbbell.innerX - dumbbell.innerW / 2 - 1)
                val halfWidth = 1.5
                val height = dumbbell.innerH * mix(0.9, 1.3, Ease.out(on))
                val path = roundRectPath(x - halfWidth, -height / 2, halfWidth * 2, height, halfWidth)
                // The flash fades with (1 - on)² and the sparks with (1 - on); at on 0.5 that
                // gives 0.25 against 0.5.
                gc.fill(path, palette.shine.alpha((1 - on) * (1 - on)))
                for (k in 0 until 4) {
                    // Angles of -0.75, -0.25, 0.25 and 0.75 radians fan the four sparks out.
                    val angle = (k - 1.5) * 0.5
                    val reach = 8 + 20 * Ease.out(on)
                    // Subtracting side × cos × reach sends the sparks toward the centre, and their
                    // radius shrinks from 2 to 0.3.
                    val dot = discPath(
                        x - cos(angle) * side * reach, sin(angle) * reach,
                        mix(2.0, 0.3, on),
                    )
                    gc.fill(dot, palette.shine.alpha(1 - on))
                }
            }
        } finally {
            gc.canvas.restore()
            gc.opacity = savedOpacity
            gc.plus = savedPlus
            gc.blur = savedBlur
        }
    }

    /**
     * Edges of the bar in the frame translated by height(t).
     */
    class Bar(val left: Double, val right: Double, val top: Double, val bottom: Double)
    class Plate(val x: Double, val width: Double, val radius: Double)
}
