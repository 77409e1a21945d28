/*
 * Draws one timed act of the showreel from a single time value t, with each phase tied to a window
 * of t through progress. draw paints the ripples, ball, plate and cutlery in that order, so later
 * pieces land on top, and draws nothing from t = 0.94 on. The ball falls until 0.24, and the
 * shockwave and plate start from that impact. The plate flips between 0.66 and 0.8, and the
 * cutlery pops in once the shockwave radius reaches 82, a time that the companion's shockwave and
 * popAt work out.
 */
package app.cylario.ranshowreel

import android.graphics.Path
import android.graphics.RectF
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

/** The table act: a falling ball with shockwave ripples, a plate that springs open and flips over,
 *  and a fork and knife popping in beside it. */
class ShowreelTableAct(private val palette: ShowreelPalette) {
    private val score = SettingScore

    fun draw(gc: Gc, t: Double) {
        if (t >= score.CLACK + 0.02) return
        drawRipples(gc, t)
        drawBall(gc, t)
        drawPlate(gc, t)
        drawCutlery(gc, t)
    }

    /** The ball falls and stretches with its speed, squashes on impact, then melts into the well. */
    private fun drawBall(gc: Gc, t: Double) {
        val food = palette.food
        if (t >= score.WELL_SPREAD) return
        if (t < score.IMPACT) {
            // Falls from above, stretched by its speed; fading echoes trail behind it.
            val sChute = Ease.spring(progress(t, 0.0, 0.1), 1.0, 5.0)
            // Echoes are drawn from the oldest (k = 4) to the live ball (k = 0), each 0.012
            // earlier, so the live ball ends on top; alpha is 0.3/k, for example 0.3 at k = 1 and
            // 0.075 at k = 4.
            for (k in 4 downTo 0) {
                val k = k.toDouble()
                val tk = t - 0.012 * k
                // An echo is skipped until its own time reaches the start of the fall at 0.05.
                if (k != 0.0 && tk < score.DROP_START) continue
                val w = progress(tk, score.DROP_START, score.IMPACT)
                val y = -score.DROP_HEIGHT * (1 - Ease.fall.invoke(w))
                // Stretch comes from the slope of the fall curve, a central difference over ±0.02
                // scaled by 0.6 and capped at 1.8; the oval narrows by sqrt(squash) and lengthens
                // by squash, so squash 2.8 gives a height of 56·sChute and a width of about
                // 12·sChute.
                val squash = 1 + min(1.8,
                    (Ease.fall.invoke(min(1.0, w + 0.02)) - Ease.fall.invoke(max(0.0, w - 0.02))) / 0.04 * 0.6)
                gc.fill(
                    ovalPath(-10 * sChute / sqrt(squash), y - 10 * sChute * squash, 20 * sChute / sqrt(squash), 20 * sChute * squash),
                    food.alpha(if (k == 0.0) 1.0 else 0.3 / k))
            }
            return
        }
        // After impact the radii go to 19 wide and 4.5 tall by 0.27, then both grow to 49 while
        // the colour moves to the well tint by 0.42.
        val squash = Ease.out.invoke(progress(t, score.IMPACT, score.SPLAT))
        val melt = Ease.out.invoke(progress(t, score.SPLAT, score.WELL_SPREAD))
        val rx = mix(mix(10.0, 19.0, squash), 49.0, melt)
        val ry = mix(mix(10.0, 4.5, squash), 49.0, melt)
        gc.fill(ovalPath(-rx, -ry, 2 * rx, 2 * ry), food.mix(wellTint(), melt))
    }

    /** The well's colour: the launch colour with a tenth of the food colour mixed in. */
    private fun wellTint(): Rgba = palette.launch.mix(palette.food, 0.1)

    /** Shockwave rings and speckles radiating from the impact point. */
    private fun drawRipples(gc: Gc, t: Double) {
        if (t < score.IMPACT || t >= score.SHOCKWAVE_GONE) return
        val food = palette.food
        // The second ring starts 0.05 later at 0.35 opacity and takes the shockwave radius of its
        // own delayed time; opacity falls with the square of w and the stroke thins from 3 to 0.5.
        for ((off, a0) in listOf(0.0 to 0.75, 0.05 to 0.35)) {
            val w = progress(t, score.IMPACT + off, score.SHOCKWAVE_GONE)
            if (w <= 0.0 || w >= 1.0) continue
            val r = shockwave(t - off)
            gc.stroke(ovalPath(-r, -r, 2 * r, 2 * r),
                food.alpha(a0 * (1 - w) * (1 - w)), mix(3.0, 0.5, w))
        }
        val rise = progress(t, score.IMPACT, 0.54)
        if (rise >= 1.0) return
        for (i in 0 until 7) {
            val a = -PI / 2 + (i - 3) * 0.42
            // Distance is 70 plus (i·37 mod 5)·9, for example 70 for i = 0 and 88 for i = 1; the
            // angles fan out 0.42 apart around straight up.
            val dist = (70 + i * 37 % 5 * 9).toDouble()
            val x = cos(a) * dist * rise * 1.2
            // The 260·rise² term pulls the speckles back down as they spread, shrink and fade.
            val y = sin(a) * dist * rise + 260 * rise * rise
            val sz = mix(2.6, 0.4, rise)
            gc.fill(ovalPath(x - sz, y - sz, 2 * sz, 2 * sz), food.alpha(1 - rise))
        }
    }

    /** The flip angle in radians, the vertical offset it gives the plate, and the flip's progress. */
    fun flip(t: Double): Triple<Double, Double, Double> {
        // Tilts back to −12° over 0.58 to 0.66, then swings from −12° to 90° over 0.66 to 0.8.
        val angle = (if (t < 0.66) -12 * Ease.inOut.invoke(progress(t, 0.58, 0.66))
            else -12 + 102 * Ease.`in`.invoke(progress(t, 0.66, 0.8))) * PI / 180
        val lift = progress(t, 0.66, 0.8)
        // Only positive angles lift the plate, by half the bar times their sine.
        return Triple(angle, -ShowreelShapes.Dumbbell.bar / 2 * sin(max(0.0, angle)), lift)
    }

    /** The plate springs open with its rim and a drawn-on ring, then flips over. */
    private fun drawPlate(gc: Gc, t: Double) {
        if (t < score.IMPACT || t >= 0.8) return
        val (ang, sh) = flip(t)
        // diam is a half-width, because projected gets −diam and 2·diam, so it grows from 8 to 56;
        // rim sits up to 7 inside it, and the even-odd fill leaves that band as the ring.
        val drop = Ease.spring(progress(t, score.IMPACT, score.RIM_SETTLED), 1.5, 4.0)
        val diam = mix(8.0, ShowreelShapes.PLATE_RADIUS, drop)
        val rim = max(0.0, diam - min(1.0, drop * 1.4) * ShowreelShapes.PLATE_RIM)
        val food = palette.food

        // Side wall of the tilted plate, shown once the tilt makes it visible.
        val barY = ShowreelShapes.Dumbbell.bar * sin(ang)
        val front = projected(-diam, 2 * diam, ang, sh)
        if (abs(barY) > 0.2) {
            val body = ovalPath(front.left.toDouble(), front.top + barY, front.width().toDouble(), front.height().toDouble())
            val seam = (front.top + front.bottom) / 2.0
            body.addRect(rectF(-diam, min(seam, seam + barY), 2 * diam, abs(barY)), Path.Direction.CW)
            gc.fill(body, palette.edge(palette.food))
        }
        // From the melt on, the plate's face takes the well tint.
        if (t >= score.WELL_SPREAD) {
            val steak = Path()
            steak.addOval(front, Path.Direction.CW)
            gc.fill(steak, wellTint())
        }

        val dish = Path()
        dish.addOval(front, Path.Direction.CW); dish.addOval(projected(-rim, 2 * rim, ang, sh), Path.Direction.CW)
        gc.fillEvenOdd(dish, food)

        // The drawn ring has a fixed radius of 38 and sweeps from the top up to 359.99°, just
        // short of a full turn.
        val r = Ease.inOut.invoke(progress(t, score.RING_DRAW, score.RING_DRAWN))
        if (r > 0.0) {
            val arc = projected(-38.0, 76.0, ang, sh)
            gc.stroke(Path().also { it.arcTo(arc, -90f, 359.99f * r.toFloat()) }, food.alpha(0.55), 2.0, true)
        }
    }

    /** A square of side [size] starting at [min], squashed vertically by the flip angle and shifted by [dy]. */
    private fun projected(min: Double, size: Double, angle: Double, dy: Double): RectF {
        // Clamping k keeps the rect from collapsing to zero height at 90°, the angle the flip
        // reaches at 0.8.
        val k = max(0.0001, abs(cos(angle)))
        return rectF(min, min * k + dy, size, size * k)
    }

    /** Fork and knife popping in on either side of the plate. */
    private fun drawCutlery(gc: Gc, t: Double) {
        if (t >= score.CUTLERY_EDGE) return
        val food = palette.food
        // The fork (left, s = −1) starts at popAt and the knife starts 0.02 later; each springs in
        // over 0.24.
        for ((s, t2) in listOf(-1.0 to popAt, 1.0 to popAt + 0.02)) {
            val w = progress(t, t2, t2 + 0.24)
            if (w <= 0) continue
            val p = Ease.spring(w, 1.5, 4.5); val shut = Ease.`in`.invoke(progress(t, score.CUTLERY_TURN, score.CUTLERY_EDGE))
            // Between 0.58 and 0.64 the pieces squeeze 6% vertically, and the squeeze lets go as
            // shut rises.
            val sy = if (t < score.WIND_UP) 1.0 else 1 - 0.06 * Ease.inOut.invoke(progress(t, score.WIND_UP, score.CUTLERY_TURN)) * (1 - shut)
            // Canvas and painter state are restored after each piece.
            val opacity = gc.opacity
            val plus = gc.plus
            val blur = gc.blur
            gc.canvas.save()
            try {
                gc.translate(s * mix(ShowreelShapes.CUTLERY_X, 100.0, shut), 0.0)
                // The horizontal scale follows cos(π/2·shut), folding each piece edge-on by 0.73
                // with a floor of 0.02, while the piece slides out from ±92 to ±100.
                gc.rotate(s * 0.5 * (1 - p)); gc.scale(p * max(0.02, cos(PI / 2 * shut)), p * sy)
                gc.fill(if (s < 0) ShowreelShapes.fork else ShowreelShapes.knife, food)
            } finally {
                gc.canvas.restore()
                gc.opacity = opacity
                gc.plus = plus
                gc.blur = blur
            }
        }
    }

    companion object {
        /** The shockwave ring's radius at time [t]. */
        fun shockwave(t: Double): Double = mix(8.0, 190.0, Ease.out.invoke(progress(t, SettingScore.IMPACT, SettingScore.SHOCKWAVE_GONE)))
        /** The first time, scanned in steps of 0.001, at which the shockwave radius reaches 82. */
        val popAt: Double by lazy { var t = SettingScore.IMPACT; while (shockwave(t) < 82 && t < SettingScore.SHOCKWAVE_GONE) t += 0.001; t }
    }
}
