/*
 * Draws the closing mark of the showreel as a function of time t in seconds. From 1.27 two stars
 * travel along curved paths from the ends of the lifted dumbbell to their places, then twinkle on
 * landing. From 1.44 the letter outlines morph, settle with a wobble and get a sheen. Every method
 * works from t alone, so any frame can be drawn on its own. Each drawing step saves the canvas and
 * the Gc settings and restores them in finally, so later drawing starts from unchanged state.
 */
package app.cylario.ranshowreel

import android.graphics.Path
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

/**
 * The mark: two stars fly in and land, the resh and nun morph out of their source outlines,
 * settle with a small wobble, and a sheen crosses the letters.
 */
internal class ShowreelMarkAct(private val palette: ShowreelPalette) {
    private val score = SettingScore

    /**
     * Stars are drawn on every frame from 1.27 on, including after they land, and the letters are
     * filled over them from 1.44.
     */
    fun draw(gc: Gc, t: Double) {
        if (t < score.OUTER_PLATES_FLY) return
        for (flight in stars()) drawFlight(flight, gc, t)
        if (t < score.LETTERS_START) return

        val (opacity, plus, blur) = Triple(gc.opacity, gc.plus, gc.blur)
        gc.canvas.save()
        try {
                // The letters settle with a wobble between 1.6 and 2.0; with amplitude 0.022, a
                // wobble value of 1 scales them by 1.022.
                val wobble = Ease.wobble(progress(t, score.LETTERS_END, ShowreelScore.LENGTH), 1.0, 4.0)
                val base = 1.0 + 0.022 * wobble
                gc.scale(base, base)
                val goal = letters(t)
                gc.fill(goal, palette.mark)
                // The sheen is clipped to the same path that was just filled, so it lights only
                // the letters.
                drawSheen(gc, t, goal)
        } finally {
            gc.canvas.restore()
            gc.opacity = opacity
            gc.plus = plus
            gc.blur = blur
        }
    }

    // ── The letters: the source outlines morph into the resh and the nun ────

    private fun letters(t: Double): Path {
        // From 1.6 the final resh and nun paths are used directly; before that both sources morph
        // with the same eased progress, so they arrive together.
        if (t >= score.LETTERS_END) return plus(shapes.resh, shapes.nun)
        val p = Ease.inOut(progress(t, score.LETTERS_START, score.LETTERS_END))
        return plus(reshSource.morph(shapes.reshOutline, p).path, nunSource.morph(shapes.nunOutline, p).path)
    }

    // ── Two stars ────────────────────────────────────────────────────────────

    private class Flight(val from: Pt, val peak: Pt, val place: ShowreelShapes.StarPlacement, val lands: Double, val turns: Double)

    /** The big and the small star, each starting at one end of the lifted dumbbell. */
    private fun stars(): List<Flight> {
        /**
         * Flights start where the lift act puts the dumbbell at 1.27, the same moment the stars
         * first appear.
         */
        val liftT = score.OUTER_PLATES_FLY
        val topY = ShowreelLiftAct(palette).height(liftT)
        val outerX = ShowreelShapes.Dumbbell.outerX
        /**
         * The big star lands at 1.5 after -1.25 turns; the small one starts from the opposite end,
         * lands at 1.6 and turns 1.5 times the other way.
         */
        return listOf(
            Flight(Pt(outerX, topY), Pt(118.0, -150.0), shapes.bigStar, score.BIG_STAR_LANDS, -1.25),
            Flight(Pt(-outerX, topY), Pt(10.0, -235.0), shapes.smallStar, score.SMALL_STAR_LANDS, 1.5),
        )
    }

    /** Draws a star in flight with a short trail, then its twinkle after landing. */
    private fun drawFlight(flight: Flight, gc: Gc, t: Double) {
        // A little trail.
        for (back in 3 downTo 0) {
            // Each trail copy is the star as it was 16 ms earlier per step, back to 48 ms, with
            // alpha 0.30 / back, that is 0.30, 0.15 and 0.10.
            val et = t - back * 0.016
            if (et < score.OUTER_PLATES_FLY) continue
            // Trail copies stop once their own time reaches landing, so a landed star shows only
            // its current frame.
            if (back != 0 && et >= flight.lands) continue
            val alpha = if (back == 0) 1.0 else 0.30 / back
            gc.fill(starPath(flight, et), palette.mark.alpha(alpha))
        }

        // since is negative before landing, so twinkle returns at once until the star lands, and
        // again after 0.34 s.
        twinkle(gc, flight.place.center, t - flight.lands, flight.place.size)
    }

    private fun starPath(flight: Flight, t: Double): Path {
        val travelRaw = progress(t, score.OUTER_PLATES_FLY, flight.lands)
        val travel = Ease.inOut(travelRaw)
        val u = 1.0 - travel
        // This is a quadratic Bézier with peak as its control point. At travel 0.5, u is 0.5 and x
        // = 0.25·from + 0.5·peak + 0.25·center, so the curve bends toward peak without passing
        // through it.
        val x = u * u * flight.from.x + 2 * u * travel * flight.peak.x + travel * travel * flight.place.center.x
        val y = u * u * flight.from.y + 2 * u * travel * flight.peak.y + travel * travel * flight.place.center.y
        // Morph from the outer plate into the star during the first 34 % of travel.
        val dim = Ease.out(progress(travelRaw, 0.0, 0.34))
        val size = flight.place.size
        val closedStar = shapes.starOutline.scaled(size, size)
        val closed = outerPlate.morph(closedStar, dim)
        // Small overshoot around landing.
        val pop = Ease.wobble(progress(t, flight.lands - 0.04, flight.lands + 0.32), 1.0, 3.5)
        val s = 1.0 + 0.2 * pop
        // The spin is largest at the start and shrinks as Ease.out of the raw travel grows, so it
        // is zero when that eased value reaches 1.
        val turn = flight.turns * 2 * PI * (1.0 - Ease.out(travelRaw))
        // Scale and rotation act around the shape's own origin before the offset to the curve
        // point; offsetting first would swing the star around the canvas origin.
        return closed.scaled(s, s).rotated(turn).offset(x, y).path
    }

    /** Twinkle: two crossed glints and a ring of dust points that spreads and fades. */
    private fun twinkle(gc: Gc, c: Pt, since: Double, size: Double) {
        // The twinkle lasts 0.34 s after landing; k is its progress, and nothing is drawn outside
        // the open range 0 to 1.
        val k = since / 0.34
        if (k <= 0.0 || k >= 1.0) return
        val (opacity, plus, blur) = Triple(gc.opacity, gc.plus, gc.blur)
        gc.canvas.save()
        try {
                // gc.plus is switched on only inside this saved block and is reset in finally.
                gc.plus = true
                gc.translate(c.x, c.y)
                // pulse peaks at k = 0.3125, where 1.6k is 0.5, and is 0 from k = 0.625 on, so the
                // glints are gone for the rest while the dust still fades.
                val pulse = sin(min(1.0, k * 1.6) * PI)
                val visible = pulse * (1.0 - k * 0.4)
                // Light glitter: two tiny rotated rifts and a few dust points.
                gc.rotate(k * PI / 4)
                val rift = 1.1 * size * visible
                // A glint is never thinner than 0.4 units, and a dust point never smaller than
                // 0.2.
                val thin = max(0.4, visible * 1.6)
                gc.fill(ovalPath(-rift, -thin / 2, 2 * rift, thin), palette.shine.alpha(visible))
                gc.fill(ovalPath(-thin / 2, -rift, thin, 2 * rift), palette.shine.alpha(visible))
                repeat(8) { index ->
                    val angle = index / 8.0 * 2 * PI
                    val reach = (0.5 + Ease.out(k) * 0.9) * size
                    val alpha = 1.0 - k
                    val dust = max(0.2, alpha * 1.6)
                    gc.fill(discPath(cos(angle) * reach, sin(angle) * reach, dust), palette.shine.alpha(alpha))
                }
        } finally {
            gc.canvas.restore()
            gc.opacity = opacity
            gc.plus = plus
            gc.blur = blur
        }
    }

    // ── The sheen — light that crosses the letters ──

    private fun drawSheen(gc: Gc, t: Double, letters: Path) {
        // The sheen runs from 1.62 to 1.94, just after the letters take their final paths at 1.6.
        val k = progress(t, score.SHEEN_START, score.SHEEN_END)
        if (k <= 0.0 || k >= 1.0) return
        val eased = Ease.inOut(k)
        // The band centre moves from x = -150 to 150; at an eased value of 0.5 it sits at x = 0.
        val x = mix(-150.0, 150.0, eased)
        val y = 0.0
        val ang = 0.35
        val c = palette.shine
        val (opacity, plus, blur) = Triple(gc.opacity, gc.plus, gc.blur)
        gc.canvas.save()
        try {
                gc.clip(letters)
                // A 240-unit square is filled and then cut down by the clip. The gradient band is
                // 52 units across and tilted by 0.35 rad, transparent at both ends with 0.85 alpha
                // at its middle.
                gc.fill(
                    rectPath(-120.0, -120.0, 240.0, 240.0),
                    Gc.linear(
                        from = Pt(x - 26 * cos(ang), y + 26 * sin(ang)),
                        to = Pt(x + 26 * cos(ang), y - 26 * sin(ang)),
                        colors = listOf(c.alpha(0.0), c.alpha(0.85), c.alpha(0.0)),
                        stops = floatArrayOf(0f, 0.5f, 1f),
                    ),
                )
        } finally {
            gc.canvas.restore()
            gc.opacity = opacity
            gc.plus = plus
            gc.blur = blur
        }
    }

    companion object {
        private val shapes = ShowreelShapes

        // The dumbbell's outer plate, from which each star morphs.
        private val outerPlate: Outline by lazy {
            // The outline is built on first use and shared by both star flights, since every star
            // frame morphs from it.
            Outline.of(roundRectPath(
                -ShowreelShapes.Dumbbell.outerW / 2, -ShowreelShapes.Dumbbell.outerH / 2,
                ShowreelShapes.Dumbbell.outerW, ShowreelShapes.Dumbbell.outerH, ShowreelShapes.Dumbbell.outerRadius,
            ), Pt(0.0, -80.0))
        }


        // Source outline that morphs into the resh: a top bar joined to a right pillar.
        val reshSource: Outline by lazy {
            val h = 24.0
            val sw = h / 2
            // The pillar spans x from 50 to 74 (62 ± 12) and the bar ends at 62 + 12 = 74, so the
            // bar meets the pillar's right edge.
            val glyph = union(
                roundRectPath(shapes.RESH_BAR_LEFT, shapes.RESH_BAR_TOP, 62.0 + sw - shapes.RESH_BAR_LEFT, shapes.RESH_BAR_BOTTOM - shapes.RESH_BAR_TOP, 4.0),
                roundRectPath(62.0 - sw, shapes.RESH_BAR_TOP, h, shapes.UPRIGHT_H, 6.0),
            )
            Outline.of(glyph, Pt(-40.0, -70.0))
        }

        // Source outline that morphs into the nun: a left pillar.
        val nunSource: Outline by lazy {
            val w = 24.0
            // A 24-wide pillar centred on x = -62, with the same top and height as the resh
            // pillar, mirroring it across x = 0.
            shapes.box(-62.0 - w / 2, shapes.RESH_BAR_TOP, w, shapes.UPRIGHT_H, 6.0)
        }
    }
}
