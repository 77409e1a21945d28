/*
 * Draws the additive light over the cut as a function of time t alone. A blade streak's head
 * sweeps along the cut line, then a flash and two glowing bands run along the opened seam. Later a
 * flick travels from behind the big star to past the small one, and the two stars pop into place.
 * The timings are shared through head, flash and flickHead. The companion derives the stars' glint
 * times from the flick's own travel, so each star appears as the flick's head passes it.
 */
package app.cylario.ranshowreel

import android.graphics.Path
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin

/**
 * The light layer for [ShowreelCutPiece]: the streak, the shear-line flash, the leftover flick, and the two star
 * glints. The streak, flash and flick are drawn additively (PLUS) inside a saved state, which is restored afterwards,
 * so the slices and the dark halves underneath are never touched.
 */
internal class ShowreelCutLight(private val palette: ShowreelPalette) {

    fun draw(gc: Gc, t: Double) {
        gc.save {
            // Every light piece is additive, so the whole layer is too.
            gc.plus = true
            gc.save {
                gc.rotate(CutGrain.angle)   // the grain, so the streak is on-axis with the cut
                drawCut(gc, t)
                drawBlade(gc, t)
                drawFlash(gc, t)
            }
            // The flick sits outside the rotated state because it sets its own translation and
            // rotation toward the small star, but it stays inside the additive one.
            drawFlick(gc, t)
        }

        // Stars are drawn after both saved states are restored, so their fill paints normally;
        // each star's sparkle turns additive on its own.
        drawStar(gc, ShowreelShapes.bigStar, glint = glints[0], t = t)
        drawStar(gc, ShowreelShapes.smallStar, glint = glints[1], t = t)
    }

    /**
     * The blade's head position along the cut, mixed from -330 toward 330 by the progress of t
     * through 0.2 to 0.3.
     */
    private fun head(t: Double): Double = mix(-CutScore.SLASH_REACH, CutScore.SLASH_REACH, progress(t, CutScore.SLASH_START, CutScore.SLASH_END))

    /**
     * Rises on a quarter sine over 0.296 to 0.314, then falls as the square of what remains
     * through 0.54, so at 0.314 both factors are 1 and the flash peaks at 1.
     */
    private fun flash(t: Double): Double {
        val rise = progress(t, 0.296, 0.314)
        val fall = 1 - progress(t, 0.314, 0.54)
        return sin(rise * PI / 2) * fall * fall
    }

    private fun drawCut(gc: Gc, t: Double) {
        if (t < CutScore.SLASH_START || t >= CutScore.OPEN_END) return

        val l = progress(t, CutScore.OPEN_START, CutScore.OPEN_END)
        val separation = CutScore.apart(t)
        val slip = CutScore.slide(t)
        // At the flash peak the band is 1.1 + 2.8 = 3.9 thick, so half is 1.95; with no flash it
        // is 1.1.
        val width = 1.1 + flash(t) * 2.8
        val half = width / 2
        // Before 0.3 the bands end at the blade head, so they grow behind it; after that they run
        // the full 900.
        val reach = if (t < CutScore.SLASH_END) head(t) else 900.0

        val glow = (1 - l).pow(2)
        // The band's ends dim from the full glow to 0.3 of it over the first third of l, while the
        // center keeps glow, which itself fades as (1 - l) squared.
        val glowAlpha = glow * mix(1.0, 0.3, Ease.out(min(1.0, l * 3)))
        val shine = palette.shine

        // One band sits just above the upper half's edge at -separation, the other just below at
        // separation; the second value moves the gradient's bright center along x by slip and
        // -slip, matching the halves' opposite slide.
        for ((y0, y1) in listOf(-separation - half to slip, separation to -slip)) {
            gc.fill(
                rectPath(-900.0, y0, reach + 900, half),
                Gc.linear(
                    Pt(y1 - 300, 0.0), Pt(y1 + 300, 0.0),
                    listOf(shine.alpha(glowAlpha), shine.alpha(glow), shine.alpha(glowAlpha)),
                    floatArrayOf(0f, 0.5f, 1f),
                ),
            )
        }
    }

    private fun drawBlade(gc: Gc, t: Double) {
        if (t < CutScore.SLASH_START || t >= CutScore.SLASH_END + 0.04) return
        val tip = head(t)
        val alive = 1 - progress(t, CutScore.SLASH_END, CutScore.SLASH_END + 0.03)

        // The longer, thinner streak lags further behind in time, so the shorter thick one reads
        // as the hot core near the tip.
        streak(gc, tail = head(t - 0.036), tip = tip, thickness = 2.6, alpha = 0.75)
        streak(gc, tail = head(t - 0.014), tip = tip, thickness = 5.0, alpha = 1.0)

        // Glow and cross fade out with alive over 0.3 to 0.33, as the head finishes its sweep.
        glow(gc, Pt(tip - 24, 0.0), radius = 20.0, stretch = 5.0, alpha = alive * 0.5)
        cross(gc, Pt(tip, 0.0), reachX = 30.0, reachY = 12.0, thickness = 1.4, alpha = alive)
    }

    private fun drawFlash(gc: Gc, t: Double) {
        val peak = flash(t)
        // Skips the glow once the flash is too faint to show.
        if (peak <= 0.002) return

        val bloom = progress(t, 0.3, 0.54)
        glow(gc, Pt.ZERO, radius = mix(16.0, 34.0, Ease.out(bloom)), stretch = 10.0, alpha = peak * 0.6)
    }

    /** The leftover flick, fired from behind the big star towards the small one. */
    private fun drawFlick(gc: Gc, t: Double) {
        if (t < CutScore.FLICK_START || t >= 1.29) return

        gc.save {
            // The flick's local x axis runs from flickFrom toward the small star, so its streaks
            // are drawn at y 0 like the blade's.
            gc.translate(flickFrom.x, flickFrom.y)
            gc.rotate(atan2(flickDirection.y, flickDirection.x))
            // Over 1.2 to 1.29 fade thins both streaks and dims the glow.
            val fade = 1 - progress(t, 1.2, 1.29)
            val tip = flickHead(t)
            streak(gc, tail = flickHead(t - 0.06), tip = tip, thickness = 2.2 * fade, alpha = 0.75)
            streak(gc, tail = flickHead(t - 0.02), tip = tip, thickness = fade * 3.4, alpha = 1.0)
            glow(gc, Pt(tip - 8, 0.0), radius = 10.0, stretch = 3.0, alpha = fade * 0.45)
        }
    }

    /** A star growing and turning into place from its glint time, with a brief additive sparkle over it. */
    private fun drawStar(gc: Gc, place: ShowreelShapes.StarPlacement, glint: Double, t: Double) {
        // k runs through the 0.32 after this star's glint: at or below 0 nothing is drawn, and at
        // 1 the finished star from the lockup is filled.
        val k = progress(t, glint, glint + CutScore.STAR_SETTLE)
        if (k <= 0.0) return
        if (k >= 1.0) {
            gc.fill(ShowreelLockup.star(place), palette.mark)
            return
        }

        val grow = Ease.out(k)
        // The star turns from -45 degrees to rest as it grows to full scale.
        val spin = (1 - grow) * (-PI / 4)
        gc.save {
            gc.translate(place.center.x, place.center.y)
            gc.rotate(spin)
            gc.scale(grow, grow)
            gc.fill(ShowreelShapes.star(place.size), palette.mark)
        }

        // The sparkle ramps up over the first 0.06 of k (k 0.03 gives a factor of 0.5), then fades
        // as a square until k reaches 0.7.
        val sparkle = min(1.0, k / 0.06) * (1 - progress(k, 0.06, 0.7)).pow(2)
        if (sparkle <= 0.0) return

        gc.save {
            gc.plus = true
            gc.translate(place.center.x, place.center.y)
            gc.rotate(spin)
            val reach = place.size * (0.9 * sparkle + 0.6)
            cross(gc, Pt.ZERO, reachX = reach, reachY = reach, thickness = 1.5 * sparkle + 0.3, alpha = sparkle)
            glow(gc, Pt.ZERO, radius = place.size * 0.6, stretch = 1.0, alpha = sparkle * 0.5)
        }
    }

    /** One streak — brightest at the head, feathered back along its length. */
    private fun streak(gc: Gc, tail: Double, tip: Double, thickness: Double, alpha: Double) {
        if (tip - tail <= 0.5 || thickness <= 0.05) return
        // The widest point sits a quarter of the length back from the tip, capped at 10: a 20-long
        // streak widens 5 back from the tip, a 100-long one 10 back.
        val feather = tip - min(10.0, (tip - tail) * 0.25)

        val path = Path()
        path.m(tail, 0.0)
        path.l(feather, -thickness / 2)
        path.l(tip, 0.0)
        path.l(feather, thickness / 2)
        path.close()

        val shine = palette.shine
        // Transparent at the tail, rising to full alpha at the tip.
        gc.fill(
            path,
            Gc.linear(Pt(tail, 0.0), Pt(tip, 0.0), listOf(shine.alpha(0.0), shine.alpha(alpha))),
        )
    }

    private fun cross(gc: Gc, center: Pt, reachX: Double, reachY: Double, thickness: Double, alpha: Double) {
        val cross = palette.shine.alpha(alpha)
        // Two thin ovals crossing at center, one 2 × reachX wide and one 2 × reachY tall, each
        // thickness across.
        gc.fill(ovalPath(center.x - reachX, center.y - thickness / 2, reachX * 2, thickness), cross)
        gc.fill(ovalPath(center.x - thickness / 2, center.y - reachY, thickness, reachY * 2), cross)
    }

    private fun glow(gc: Gc, center: Pt, radius: Double, stretch: Double, alpha: Double) {
        if (alpha <= 0.002) return
        val shine = palette.shine

        gc.save {
            gc.translate(center.x, center.y)
            // Translating before scaling keeps the stretch centered, turning the disc into an
            // ellipse stretch times as wide as it is tall.
            gc.scale(stretch, 1.0)
            gc.fill(discPath(0.0, 0.0, radius), Gc.radial(Pt.ZERO, radius, shine.alpha(alpha), shine.alpha(0.0)))
        }
    }

    companion object {
        /** How far behind the big star the flick starts. */
        private const val FLICK_LEAD = 44.0

        /** Unit direction from the big star to the small one. */
        private val flickDirection: Pt by lazy {
            // The vector between the centers, divided by their distance.
            val from = ShowreelShapes.bigStar.center
            val to = ShowreelShapes.smallStar.center
            val distance = from.distance(to)
            Pt((to.x - from.x) / distance, (to.y - from.y) / distance)
        }

        private val flickLength: Double by lazy {
            // Distance plus lead carries the head from flickFrom to the small star; the extra 36
            // lets it overshoot.
            ShowreelShapes.bigStar.center.distance(ShowreelShapes.smallStar.center) + FLICK_LEAD + 36
        }

        private val flickFrom: Pt by lazy {
            // Steps FLICK_LEAD back from the big star along flickDirection, so along the flick's
            // local x the big star is at FLICK_LEAD and the small one at distance + FLICK_LEAD.
            Pt(
                ShowreelShapes.bigStar.center.x - flickDirection.x * FLICK_LEAD,
                ShowreelShapes.bigStar.center.y - flickDirection.y * FLICK_LEAD,
            )
        }

        private val flickEase = Ease.Bezier(0.2, 0.5, 0.4, 1.0)

        val glints: List<Double> by lazy {
            // The time the flick's head first reaches each star, found by stepping forward through the flick.
            val sights = listOf(
                FLICK_LEAD,
                ShowreelShapes.bigStar.center.distance(ShowreelShapes.smallStar.center) + FLICK_LEAD,
            ).map { x ->
                var t = CutScore.FLICK_START
                // Steps by 0.0005 until the head reaches x, stopping at 1.24, where the flick's
                // travel window ends.
                while (flickHead(t) < x && t < CutScore.FLICK_END) t += 0.0005
                t
            }
            // The small star's glint comes 0.03 after the head passes it.
            val gap = CutScore.SECOND_GLINT

            listOf(sights[0], sights[1] + gap)
        }

        /** How far along its travel the flick's head is at [t]. */
        private fun flickHead(t: Double): Double = flickLength * flickEase(progress(t, CutScore.FLICK_START, CutScore.FLICK_END))
    }
}
