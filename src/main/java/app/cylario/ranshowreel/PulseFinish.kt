/*
 * Draws the closing beats from t = 1.44. A clipped stroke floods the letters while their colour
 * shifts from `trace.hot` to `palette.mark`. An additive blurred haze fades off the letters, the
 * two stars scale and unspin in at their own times, and cross-shaped glints flash on them. Every
 * layer saves the canvas and the Gc's opacity, plus and blur settings, changes them, and restores
 * them in `finally`, so no layer's state reaches the next. The draw order puts the flare over the
 * letters and the glints over both stars.
 */
package app.cylario.ranshowreel

import kotlin.math.PI

/**
 * The finish of the showreel: the letters flood in, a flare fades off them, then the two stars
 * pop in and glint.
 */
class PulseFinish(private val palette: ShowreelPalette) {

    private val score = PulseScore

    /**
     * Supplies the `hot` and `haze` colours used by the letters and the flare.
     */
    private val trace = PulseTrace(palette)

    /** The stars and the time each one pops in. */
    private val stars = listOf(
        ShowreelShapes.bigStar to score.BIG_STAR,
        ShowreelShapes.smallStar to score.SMALL_STAR,
    )

    fun draw(gc: Gc, t: Double) {
        // Before 1.44 nothing is drawn; the letter and flare windows also open at 1.44.
        if (t < score.CLOSED) return

        drawLetters(gc, t)
        drawFlare(gc, t)
        for ((place, at) in stars) drawStar(gc, place, at, t)
        drawGlints(gc, t)
    }

    /**
     * The flood runs 1.44–1.55, but the colour keeps shifting until 1.70, so the settled plain
     * fill is still changing tint.
     */
    private fun drawLetters(gc: Gc, t: Double) {
        val glyph = ShowreelLockup.letters
        // `Ease.out` moves the colour from `hot` toward `mark` over the 0.26 s window.
        val rgba = trace.hot.mix(palette.mark, Ease.out(progress(t, score.CLOSED, score.FLARE_END)))
        val d = progress(t, score.CLOSED, score.FILLED)

        // Settled: a plain fill.
        if (d >= 1.0) return gc.fill(glyph, rgba)

        // The ink floods inward: a widening stroke clipped to the letters.
        val (opacity, plus, blur) = Triple(gc.opacity, gc.plus, gc.blur)
        // The clip can only be undone by a canvas restore. Opacity, plus and blur are Gc fields
        // outside the canvas save, so they are restored by hand.
        gc.canvas.save()
        try {
            gc.clip(glyph)
            // The width grows from 2.2 to `SOLID`; at d = 0.5 it is 13.35. Only the part of the
            // stroke inside the letters survives the clip, so the ink creeps inward.
            gc.stroke(glyph, rgba, mix(2.2, SOLID, d))
        } finally {
            gc.canvas.restore()
            gc.opacity = opacity
            gc.plus = plus
            gc.blur = blur
        }
        // The outline thins away as the flood completes.
        gc.stroke(glyph, rgba, (1 - d) * 2.2)
    }

    private fun drawFlare(gc: Gc, t: Double) {
        val d = progress(t, score.CLOSED, score.FLARE_END)
        if (d >= 1.0) return
        val (opacity, plus, blur) = Triple(gc.opacity, gc.plus, gc.blur)
        gc.canvas.save()
        try {
            // A box 220 × 200 starting at (-110, -100) bounds the blurred glow around the origin.
            gc.clip(rectPath(-110.0, -100.0, 220.0, 200.0))
            gc.plus = true
            gc.blur = 7.0
            // Haze alpha starts at 0.7 and falls to 0 as `Ease.out(d)` reaches 1.
            gc.fill(ShowreelLockup.letters, trace.haze.alpha((1 - Ease.out(d)) * 0.7))
        } finally {
            gc.canvas.restore()
            gc.opacity = opacity
            gc.plus = plus
            gc.blur = blur
        }
    }

    /** A gold star grows in: scale, slight spin, `out` ease. */
    private fun drawStar(
        gc: Gc,
        place: ShowreelShapes.StarPlacement,
        at: Double,
        t: Double,
    ) {
        // Each star grows over 0.14 s: the big one from 1.48 to 1.62, the small one from 1.56 to
        // 1.70.
        val s = Ease.out(progress(t, at, at + score.STAR_GROW))
        if (s <= 0) return

        val (opacity, plus, blur) = Triple(gc.opacity, gc.plus, gc.blur)
        gc.canvas.save()
        try {
            gc.translate(place.center.x, place.center.y)
            // The star starts turned by -0.6 at s = 0 and turns back to 0 as it reaches full size.
            gc.rotate((1 - s) * -0.6)
            gc.scale(s, s)
            gc.fill(ShowreelShapes.star(place.size), palette.mark)
        } finally {
            gc.canvas.restore()
            gc.opacity = opacity
            gc.plus = plus
            gc.blur = blur
        }
    }

    /** A cross-shaped catch-light on each star that swells in, turns and fades. */
    fun drawGlints(gc: Gc, t: Double) {
        // Glints are drawn after all stars, so each cross lies over both stars.
        for ((place, at) in stars) {
            // A glint starts 0.02 s before its star pops and lasts 0.34 s.
            val start = at - 0.02
            val d = progress(t, start, start + score.GLINT_LENGTH)
            if (d <= 0 || d >= 1) continue

            // Swells in quickly, then decays.
            val fade = if (d < 0.18) Ease.out(d / 0.18) else 1 - Ease.inOut((d - 0.18) / 0.82)
            val size = place.size
            val (opacity, plus, blur) = Triple(gc.opacity, gc.plus, gc.blur)
            gc.canvas.save()
            try {
                gc.plus = true
                gc.translate(place.center.x, place.center.y)
                gc.rotate(Ease.out(d) * (PI / 4))
                // Each arm's half-length runs from 0.30 to 0.80 of the star's size with fade. Its
                // thickness is 1.3 × fade, and a horizontal and a vertical oval form the cross.
                val head = mix(0.30, 0.80, fade) * size
                val body = 1.3 * fade
                val color = palette.shine.alpha(fade)
                gc.fill(ovalPath(-head, -body / 2, 2 * head, body), color)
                gc.fill(ovalPath(-body / 2, -head, body, 2 * head), color)
                // The glow radius shrinks with fade. The radial gradient goes from 0.45 × fade
                // alpha at the centre to transparent at the rim.
                val glow = 0.42 * size * fade
                gc.fill(
                    discPath(0.0, 0.0, glow),
                    Gc.radial(Pt.ZERO, glow, palette.shine.alpha(0.45 * fade), palette.shine.alpha(0.0))
                )
            } finally {
                gc.canvas.restore()
                gc.opacity = opacity
                gc.plus = plus
                gc.blur = blur
            }
        }
    }

    private companion object {
        /** Stroke width at which the clipped flood covers the letters. */
        const val SOLID = 24.5
    }
}
