/*
 * Draws the pour piece in layers: expanding ripples first, the ink goo over them, the falling drop
 * above before the splash at 0.27, and ShowreelPourFinish last. It also publishes haptic hits at
 * the splash and at score.FREEZE_HIT, and a flood time and point. Every method here derives its
 * shapes from t alone.
 */
package app.cylario.ranshowreel

import android.graphics.Path
import android.graphics.RectF
import kotlin.math.sqrt

/** The pour piece: a falling drop, its ripples, the ink goo and the finish. */
class ShowreelPourPiece(private val palette: ShowreelPalette) : ShowreelPiece {
    private val score = PourScore

    // Haptics: a soft tap on the splash, a light one on the freeze.
    override val hits: List<ShowreelHit> = listOf(
        ShowreelHit(score.IMPACT, 0.55, ShowreelHit.Tap.SOFT),
        ShowreelHit(score.FREEZE_HIT, 0.0, ShowreelHit.Tap.LIGHT),
    )

    override fun draw(gc: Gc, t: Double) {
        drawRipples(gc, t)
        ShowreelPourGoo(palette).draw(gc, t)
        drawDrop(gc, t)
        ShowreelPourFinish(palette).draw(gc, t)
    }

    /**
     * Pairs 0.86, the time pool() in the goo stops returning blobs, with the splash point.
     */
    override val flood: Pair<Double, Pt> = score.POOL_DRY to score.SPLASH

    /** The falling teardrop, stretching as it speeds up. */
    private fun drawDrop(gc: Gc, t: Double) {
        if (t >= score.IMPACT) return

        // fall runs 0 to 1 before the splash; squash grows with fall squared to 1.9 and r divides
        // by its square root, so the drop ends near 6.5 units while its length grows from 2.2r to
        // 3.64r.
        val fall = progress(t, 0.0, score.IMPACT)
        val grow = Ease.out(progress(t, 0.0, 0.08))
        val squash = 1 + 0.9 * fall * fall
        val r = grow * score.DROP_RADIUS / sqrt(squash)
        if (r <= 0.1) return

        val x = score.SPLASH.x
        // The drop falls 250 units with fall squared, accelerating, and the -r puts its round
        // bottom on the splash line at fall 1.
        val y = score.SPLASH.y - (1 - fall * fall) * score.DROP_HEIGHT - r
        val length = ((squash - 1) * 1.6 + 2.2) * r
        // The streak shows only once fall passes about 0.26, where 58 times fall cubed exceeds 1,
        // and reaches 58 units at impact.
        val tail = 58 * fall * fall * fall
        if (tail > 1) {
            // a fading streak trailing above the drop
            val top = y - length - tail
            // Fades from 0.30 alpha at the drop to clear at the streak's top.
            val scour = Gc.linear(Pt(x, y), Pt(x, top), listOf(palette.mark.alpha(0.30), palette.mark.alpha(0.0)))
            val whisk = Path().apply {
                m(x - r * 0.8, y)
                l(x, top)
                l(x + r * 0.8, y)
                close()
            }
            gc.fill(whisk, scour)
        }

        gc.fill(
            teardrop(r = r, length = length).offsetBy(x, y), palette.mark,
        )
        if (palette.dark) {
            gc.fill(ovalPath(x - 0.62 * r, y - 0.55 * r, r * 0.42, r * 0.80), palette.shine.alpha(0.85))
        }
    }

    private fun drawRipples(gc: Gc, t: Double) {
        if (t < score.IMPACT || t >= score.RIPPLE_GONE) return

        // Two rings: the second starts 0.07 later at half the opacity, and both end at 0.80.
        for ((delay, peak) in listOf(0.0 to 0.60, 0.07 to 0.30)) {
            val p = progress(t, score.IMPACT + delay, score.RIPPLE_GONE)
            if (p <= 0 || p >= 1) continue

            // At p 0.5 the first ring's alpha is 0.6 × 0.25 = 0.15; the 0.17 ratio flattens each
            // ring into a perspective ellipse.
            val rx = mix(10.0, 170.0, Ease.out(p))
            val ry = 0.17 * rx
            gc.stroke(
                ovalPath(score.SPLASH.x - rx, score.SPLASH.y - ry, 2 * rx, 2 * ry),
                palette.mark.alpha(peak * (1 - p) * (1 - p)),
                mix(2.2, 0.5, p),
            )
        }
    }

    companion object {
        /** The drop's path in local space: a point at -length, a cubic down
         *  each flank and a half circle of radius r at the bottom. */
        fun teardrop(r: Double, length: Double): Path {
            // Sets how near each flank's second control point sits to the circle's equator.
            val k = 0.95
            return Path().apply {
                m(0.0, -length)
                c(r * 0.18, -length * 0.62, r, -r * k, r, 0.0)
                // Sweeping 180 degrees from angle 0 runs from (r, 0) through (0, r) to (-r, 0),
                // the bottom half in y-down space, so the second cubic starts on the left.
                arcTo(RectF(-r.toFloat(), -r.toFloat(), r.toFloat(), r.toFloat()), 0f, 180f)   // the round bottom
                c(-r, -r * k, -r * 0.18, -length * 0.62, 0.0, -length)
                close()
            }
        }
    }
}
