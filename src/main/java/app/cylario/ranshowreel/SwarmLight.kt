/*
 * Draws the reel's light effects onto a Gc: the opening strike, the flash over the letters, and
 * the two stars with their glows, glints and twinkles. Each public draw method takes the reel time
 * t, finds its window from SwarmScore, and returns early or skips a star outside that window.
 * Every drawing step saves the canvas and Gc's opacity, plus and blur, switches plus on, and
 * restores all of them in finally. drawStars and drawGlints walk the same star/time pairs and
 * share star() for the grown shape. drawGlints ends by calling drawTwinkles.
 */
package app.cylario.ranshowreel

import android.graphics.Matrix
import android.graphics.Path
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin

/**
 * The strike and the light: the burst at the start, the flash over the letters, and the two
 * stars blooming with their glints and twinkles.
 */
class SwarmLight(private val palette: ShowreelPalette) {
    private val score: SwarmScore = SwarmScore
    private val stars = listOf(ShowreelShapes.bigStar, ShowreelShapes.smallStar)
    /**
     * Zipped with stars by index, so the big star lights at BIG_STAR (1.44) and the small one at
     * SMALL_STAR (1.52).
     */
    private val lits = listOf(score.BIG_STAR, score.SMALL_STAR)

    /**
     * Read on every draw, so it follows the palette's current dark flag.
     */
    private val hot: Rgba get() = if (palette.dark) palette.shine else palette.mark

    /**
     * 0 to 0.12 - a dot with a four-point cross grows at the origin, turning upright from -45 deg.
     * 0.12 to 0.24 the cross stretches out while it releases and dies.
     */
    fun drawStrike(gc: Gc, t: Double) {
        if (t <= 0 || t >= 0.24) return
        val burst = Ease.`in`(progress(t, 0.0, score.BURST))
        // Runs from BURST (0.12) to 0.24, the same bound the early return uses.
        val decay = progress(t, score.BURST, 0.24)
        // After the burst the factor (1 + decay)(1 - decay)² shrinks the dot to nothing at decay
        // 1. At decay 0.5 the scale is 1.5 × 3.4 × 0.25 = 1.275.
        val scale = if (t < score.BURST) 3.4 * burst
            else (1 + decay) * 3.4 * ((1 - decay) * (1 - decay))
        val length = if (t < score.BURST) 18 * burst
            else mix(18.0, 70.0, Ease.out(decay))
        val thick = if (t < score.BURST) burst * 1.6
            else (1 - decay) * (1 - decay) * 1.6
        if (scale <= 0.01) return

        // Opacity, plus and blur are Gc fields that canvas.restore does not cover, so they are
        // captured here and put back by hand.
        val (opacity, plus, blur) = Triple(gc.opacity, gc.plus, gc.blur)
        gc.canvas.save()
        try {
            gc.plus = true
            gc.rotate((1 - Ease.inOut(progress(t, 0.0, score.BURST))) * -(PI / 4))
            val stroke = hot.alpha(if (t < score.BURST) 1.0 else (1 - decay) * (1 - decay))
            gc.fill(dot(Pt.ZERO, scale), stroke)
            // The two ovals have thickness thick and half-length length, one lying along x and one
            // along y, forming the cross arms.
            gc.fill(ovalPath(-length, -thick / 2, 2 * length, thick), stroke)
            gc.fill(ovalPath(-thick / 2, -length, thick, 2 * length), stroke)
        } finally {
            gc.canvas.restore()
            gc.opacity = opacity
            gc.plus = plus
            gc.blur = blur
        }
    }

    /**
     * From the lock for the flash length: the letters flash, clipped to the fusing path when
     * there is one, and a radial halo swells from 80 to 180.
     */
    fun drawFlash(gc: Gc, t: Double, fusing: Path?) {
        // With LOCK 1.34 and FLASH_LENGTH 0.32, the flash window is 1.34 to 1.66.
        val flashT = progress(t, score.LOCK, score.LOCK + score.FLASH_LENGTH)
        if (flashT <= 0 || flashT >= 1) return
        val sweep = Ease.out(progress(t, score.LOCK, score.LOCK + 0.05))
        // The sweep ramps in over the first 0.05 and the squared tail fades it out. With a sweep
        // of 1 and flashT 0.5, fade is 0.25, so the letters are drawn at alpha 0.225 and the halo
        // at 0.08.
        val fade = sweep * (1 - flashT) * (1 - flashT)

        val (opacity, plus, blur) = Triple(gc.opacity, gc.plus, gc.blur)
        gc.canvas.save()
        try {
            gc.plus = true
            // The nested save limits the fusing clip to the letters, so the halo drawn after it is
            // not clipped.
            val (innerOpacity, innerPlus, innerBlur) = Triple(gc.opacity, gc.plus, gc.blur)
            gc.canvas.save()
            try {
                if (fusing != null) gc.clip(fusing)
                gc.fill(ShowreelLockup.letters, hot.alpha(fade * 0.9))
            } finally {
                gc.canvas.restore()
                gc.opacity = innerOpacity
                gc.plus = innerPlus
                gc.blur = innerBlur
            }
            val swell = mix(80.0, 180.0, Ease.out(flashT))
            val energy = hot.alpha(fade * 0.32)
            // The radial gradient goes from energy at the centre to fully transparent at radius
            // swell.
            gc.fill(dot(Pt.ZERO, swell), Gc.radial(Pt.ZERO, swell, energy, energy.alpha(0.0)))
        } finally {
            gc.canvas.restore()
            gc.opacity = opacity
            gc.plus = plus
            gc.blur = blur
        }
    }

    /** Each star gets a brief glow just as it lights, then its shape grows in. */
    fun drawStars(gc: Gc, t: Double) {
        for ((place, lit) in stars.zip(lits)) {
            // The glow rises over the 0.05 before lit and falls over the 0.1 after it. For the big
            // star that spans 1.39 to 1.54.
            val bloom = Ease.out(progress(t, lit - 0.05, lit)) *
                (1 - progress(t, lit, 0.1 + lit))
            if (bloom > 0) {
                val (opacity, plus, blur) = Triple(gc.opacity, gc.plus, gc.blur)
                gc.canvas.save()
                try {
                    gc.plus = true
                    gc.fill(dot(place.center, bloom * 3.2), hot)
                } finally {
                    gc.canvas.restore()
                    gc.opacity = opacity
                    gc.plus = plus
                    gc.blur = blur
                }
            }
            // The solid shape is drawn in mark without additive blending, on top of the glow.
            star(place, lit, t)?.let { gc.fill(it, palette.mark) }
        }
    }

    /** A fading additive flash over each star's grown shape, then the twinkles. */
    fun drawGlints(gc: Gc, t: Double) {
        for ((place, lit) in stars.zip(lits)) {
            val glint = 1 - progress(t, lit, lit + score.TWINKLE_LENGTH)
            if (glint <= 0) continue
            // Before a star lights, star returns null, so that star is skipped even though glint
            // is still 1.
            val outline = star(place, lit, t) ?: continue
            val (opacity, plus, blur) = Triple(gc.opacity, gc.plus, gc.blur)
            gc.canvas.save()
            try {
                gc.plus = true
                // At glint 0.5 the alpha is 0.85 × 0.25 = 0.2125.
                gc.fill(outline, hot.alpha(0.85 * glint * glint))
            } finally {
                gc.canvas.restore()
                gc.opacity = opacity
                gc.plus = plus
                gc.blur = blur
            }
        }
        drawTwinkles(gc, t)
    }

    /**
     * A thin four-point twinkle on each star, turning as it goes and swelling and fading over
     * a sin envelope.
     */
    private fun drawTwinkles(gc: Gc, t: Double) {
        for ((place, lit) in stars.zip(lits)) {
            val phase = progress(t, lit, lit + score.TWINKLE_LENGTH)
            if (phase <= 0 || phase >= 1) continue

            val (opacity, plus, blur) = Triple(gc.opacity, gc.plus, gc.blur)
            gc.canvas.save()
            try {
                gc.plus = true
                gc.translate(place.center.x, place.center.y)
                gc.rotate(Ease.out(phase) * PI / 4)
                // Raising phase to the 0.6 power moves the sine peak earlier, to phase ≈ 0.315
                // rather than 0.5, so the twinkle swells quickly and fades slowly.
                val alive = sin(phase.pow(0.6) * PI)
                val long = place.size * 1.25 * alive
                // The 0.3 floor keeps the arms from vanishing completely near either end of the
                // envelope.
                val thick = max(0.3, 1.8 * alive)
                val core = hot.alpha(alive)
                gc.fill(ovalPath(-long, -thick / 2, 2 * long, thick), core)
                gc.fill(ovalPath(-thick / 2, -long, thick, 2 * long), core)
            } finally {
                gc.canvas.restore()
                gc.opacity = opacity
                gc.plus = plus
                gc.blur = blur
            }
        }
    }

    /** The star's shape grown in as it blooms; null before it lights, the lockup's star once full. */
    private fun star(place: ShowreelShapes.StarPlacement, lit: Double, t: Double): Path? {
        val bloom = Ease.out(progress(t, lit, lit + score.STAR_BLOOM))
        if (bloom <= 0) return null
        // At full bloom it returns the lockup's own star path, so the finished star matches the
        // lockup exactly.
        if (bloom >= 1) return ShowreelLockup.star(place)
        return ShowreelShapes.star(place.size * bloom).offsetBy(place.center.x, place.center.y)
    }

    companion object {
        /** A disc path at a point. */
        fun dot(c: Pt, r: Double): Path = discPath(c.x, c.y, r)

        /**
         * A streak with a round head at the head point, tapering back toward the tail over at
         * most 48; just a dot when it would be too short.
         */
        fun streak(head: Pt, tail: Pt, radius: Double): Path {
            val len = min(48.0, head.distance(tail))
            // Very short travel collapses to a plain dot.
            if (len <= 1.2 * radius) return dot(head, radius)
            // 0.5523 × radius is the usual control distance for a cubic Bézier quarter circle. The
            // two curves trace the round head from (0, -r) to (0, r) on the +x side.
            val k = 0.5523 * radius
            val path = Path()
            // Pointed along +x with the round end at the origin, then turned to the direction of travel.
            path.m(-len, 0.0)
            path.l(0.0, -radius)
            path.c(k, -radius, radius, -k, radius, 0.0)
            path.c(radius, k, k, radius, 0.0, radius)
            path.close()
            // The angle runs from tail to head, so the round end faces the direction of travel.
            val angle = atan2(head.y - tail.y, head.x - tail.x)
            val m = Matrix()
            m.postRotate(Math.toDegrees(angle).toFloat())
            // The rotation is applied first, about the round end at the origin, and only then
            // moved to the head.
            m.postTranslate(head.x.toFloat(), head.y.toFloat())
            return path.applying(m)
        }
    }
}
