/*
 * Renders the liquid stage of the pour between t 0.27 and 1.54 as white ellipses in one offscreen
 * layer, whose blur and threshold merge overlapping discs into a single blob in the palette's mark
 * colour. The pool, the rising jet, the crown strands and the letter-stroke fills all feed that
 * layer in order, followed by ShowreelPourFinish's necks. Glints are painted afterwards straight
 * onto gc. Each draw that changes gc saves and restores its opacity, plus and blur along with the
 * canvas state, so gc comes back unchanged.
 */
package app.cylario.ranshowreel

import android.graphics.RectF
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

/** The ink goo of the pour: pool, jet, crown and the letter strokes filling. */
class ShowreelPourGoo(private val palette: ShowreelPalette) {
    private val score = PourScore
    private val ink = Rgba(1.0, 1.0, 1.0)          // flat white; the layer's threshold recolours it

    fun draw(gc: Gc, t: Double) {
        // No goo exists before the splash at 0.27.
        if (t < score.IMPACT || t >= score.FROZEN) return

        // The layer block sets plus and blur on gc itself, so they are captured here and put back
        // in finally, even if a draw throws.
        val (savedOpacity, savedPlus, savedBlur) = Triple(gc.opacity, gc.plus, gc.blur)
        gc.canvas.save()
        try {
            val f = BOUNDS
            gc.clip(rectPath(f.left.toDouble(), f.top.toDouble(), f.width().toDouble(), f.height().toDouble()))
            // After 1.22 the goo is also clipped to one side of the moving freeze line, offset by
            // 6 units.
            if (t > score.FREEZE_START) gc.clip(score.side(score.freezeLine(t) - 6, true))

            gc.layer(Gc.threshold(palette.mark), f) {
                // The 3.4 blur softens every disc edge so that, after the threshold, discs that
                // nearly touch fuse into one outline.
                this.plus = true
                this.blur = score.BLUR
                drawPool(this, t)
                drawJet(this, t)
                drawCrown(this, t)
                for (stroke in score.STROKES) draw(stroke, this, t)
                ShowreelPourFinish(palette).drawNecks(this, t, ink)
            }
        } finally {
            gc.canvas.restore()
            gc.opacity = savedOpacity
            gc.plus = savedPlus
            gc.blur = savedBlur
        }
        // Glints come after the restore, so they skip the layer's blur and threshold and keep
        // their own colour.
        drawGlints(gc, t)
    }

    fun drawGlints(gc: Gc, t: Double) {
        if (!palette.dark) return

        // - the pool's meniscus glint
        val glint = palette.shine.alpha(0.7 * (1 - progress(t, score.TEAR - 0.04, score.TEAR + 0.04)))
        // The glint fades from 0.7 alpha to nothing between t 0.56 and 0.64, so it is skipped from
        // 0.64 on; each sits up and left of its blob's centre at about a quarter of its size.
        if (t < score.TEAR + 0.04) {
            for (b in pool(t)) {
                disc(gc, b.center.x - b.rx * 0.35, b.center.y - b.ry * 0.5,
                    b.rx * 0.28, b.ry * 0.13, glint)
            }
        }

        // - a droplet glint riding up the jet
        val rise = score.SHOOT(progress(t, score.IMPACT + 0.012, score.JET_TOP))
        // tear ramps in while the jet is 12 to 30 percent of the way up and out over the last 15
        // percent, e.g. rise 0.2 gives tear 0.44.
        val tear = progress(rise, 0.12, 0.30) * (1 - progress(rise, 0.85, 1.0))
        if (tear <= 0) return

        // Follows the same top as drawJet, 2.2 units left of the jet's x of 6, so the droplet
        // rides the jet's leading edge.
        val y = mix(score.SPLASH.y - 10, -50.0, rise)
        disc(gc, 3.8, y - 1.6, 1.3, 2.2, palette.shine.alpha(0.8 * tear))
    }

    private fun drawPool(gc: Gc, t: Double) {
        // Caps grow in over t 0.33 to 0.45; before that each blob is a bare ellipse.
        val bloom = Ease.inOut(progress(t, 0.33, 0.45))
        for ((i, b) in pool(t).withIndex()) {
            disc(gc, b.center.x, b.center.y, b.rx, b.ry, ink)
            if (bloom <= 0) continue

            // wobbling bubble caps on top of each blob
            for (d in 0..2) {
                // k swings between 0 and 1; the d term shifts the three caps by 2.1 radians and i
                // shifts the two blobs, so no two caps pulse together.
                val k = 0.5 + 0.5 * sin(t * 23 + d * 2.1 + i)
                val r = b.ry * (0.45 + 0.2 * k) * bloom
                // d of 0, 1, 2 places caps at -0.55, 0 and +0.55 of the blob's half width, lifted
                // above it by up to 1.5 units as k rises.
                val x = b.center.x + (d - 1) * 0.55 * b.rx
                val y = b.center.y - b.ry * 0.55 - 1.5 * k * bloom
                disc(gc, x, y, r, r, ink)
            }
        }
    }

    private fun drawJet(gc: Gc, t: Double) {
        // SHOOT shapes the rise over t 0.282 to 0.37; the top then climbs from 10 above the splash
        // to y -50.
        val rise = score.SHOOT(progress(t, score.IMPACT + 0.012, score.JET_TOP))
        if (rise <= 0) return

        val bottom = score.SPLASH.y - 10
        val top = mix(bottom, -50.0, rise)
        // From t 0.60 to 0.74 the jet's foot lifts toward y -46 with an ease-in, shortening the
        // column from below to about 4 units.
        val land = Ease.`in`(progress(t, 0.60, 0.74))
        val landTop = mix(bottom, -50.0 + 4, land)
        val span = landTop - top
        if (span <= 0.5) return

        // One disc every 3 units of span, at least two discs: a span of 60 gives 20 steps and 21
        // discs from foot to top.
        val steps = max(1, (span / 3).toInt())
        for (i in 0..steps) {
            val k = i.toDouble() / steps
            val y = mix(landTop, top, k)
            // A travelling swell of ±18% with a 15 unit wavelength, measured up from bottom and
            // moving 6.5 cycles per unit of t, rides on a radius tapering from 5.6 at the foot to
            // 4.2 at the top.
            val swell = 1 + 0.18 * sin(((bottom - y) / 15 - (t - score.IMPACT) * 6.5) * 2 * Math.PI)
            val r = mix(5.6, 4.2, k) * swell
            disc(gc, score.JET_X, y, r, r, ink)
        }
        if (rise < 1) disc(gc, score.JET_X, top, 6.2, 6.2, ink)   // rounded leading edge
        if (land > 0) {
            // The foot blob shrinks as it lands: 5.4 at land 0, 3.24 at land 1.
            val r = 5.4 * (1 - land * 0.4)
            disc(gc, score.JET_X, landTop, r, r, ink)
        }
    }

    private fun drawCrown(gc: Gc, t: Double) {
        // The crown starts 0.012 after the splash and is not drawn from 0.75 on.
        val clock = t - score.IMPACT - 0.012
        if (clock <= 0 || t >= score.CROWN_GONE) return

        for (h in score.HORNS) {
            // With gravity 1900, a launch speed of half g times flight brings each horn back to
            // its launch height exactly at h.flight, while vx carries it from h.from to h.lands in
            // that time.
            val vy = -score.GRAVITY * h.flight / 2
            val vx = (h.lands - h.from) / h.flight
            val x0 = score.SPLASH.x + h.from
            val rise0 = score.SPLASH.y - 6
            fun pos(dt: Double): Pt {
                val g = score.GRAVITY * dt * dt / 2                   // g > 0 → falls back down
                return Pt(x0 + vx * dt, rise0 + vy * dt + g)
            }

            // the strand's tip while rising, then pulled back to its base
            val rise = pos(min(clock, score.HORN_SNAP))
            // The tip rises for 0.07 and is then reeled back to its base over the next 0.12 with
            // an ease-in; once land reaches 1 the strand is skipped.
            val land = Ease.`in`(((clock - score.HORN_SNAP) / 0.12).clamped01)
            val tip = Pt(mix(rise.x, x0, land), mix(rise.y, rise0, land))

            if (land < 1) {                                    // the strand from its base to the tip
                for (k in 0..4) {
                    val s = k / 4.0
                    val r = mix(5.4, 3.7, s) * (1 - land * 0.3)
                    disc(gc, mix(x0, tip.x, s), mix(rise0, tip.y, s), r, r, ink)
                }
            }
            val flight = clock / h.flight
            // The head stays full until its flight ends, then fades over another 30 percent of its
            // flight time, e.g. a flight of 0.1 fades out 0.03 after landing.
            val alpha = if (flight < 1) 1.0 else max(0.0, 1 - (flight - 1) / 0.3)
            if (alpha <= 0) continue

            val head = pos(min(clock, h.flight))
            // Past h.flight the head holds its landing point, and min keeps it from dropping below
            // its launch height.
            disc(gc, head.x, min(head.y, rise0), 5.6 * alpha, 5.6 * alpha, ink)
        }
    }

    private fun draw(stroke: PourScore.Stroke, gc: Gc, t: Double) {
        // low and high give the stroke's two fill fronts at time t; an empty or inverted range
        // draws nothing.
        val a = stroke.low.at(t)
        val b = stroke.high.at(t)
        if (b <= a) return

        // The letter clip must not outlive the fill, so state is restored before the bulges, which
        // may spill past the letter.
        val (savedOpacity, savedPlus, savedBlur) = Triple(gc.opacity, gc.plus, gc.blur)
        gc.canvas.save()
        try {
            gc.clip(stroke.letter)
            val acrossFrom = stroke.acrossFrom
            val acrossTo = stroke.acrossTo
            gc.fill(
                if (stroke.vertical) rectPath(acrossFrom, a, acrossTo - acrossFrom, b - a)
                else rectPath(a, acrossFrom, b - a, acrossTo - acrossFrom),
                ink,
            )
            // round fronts at both ends of the fill
            val front = min(6.5, (b - a) * 0.8)
            // Each front is an ellipse on the stroke's head line whose depth along the stroke is
            // capped at 6.5 and at 80 percent of the fill length, so a 5 unit fill gets fronts of
            // 4.
            for (along in listOf(a, b)) {
                val x = if (stroke.vertical) stroke.headCenter else along
                val y = if (stroke.vertical) along else stroke.headCenter
                if (stroke.vertical) disc(gc, x, y, stroke.headRadius, front, ink)
                else disc(gc, x, y, front, stroke.headRadius, ink)
            }
        } finally {
            gc.canvas.restore()
            gc.opacity = savedOpacity
            gc.plus = savedPlus
            gc.blur = savedBlur
        }

        // a wobbling bulge where a front stops, melting away as the freeze line passes it
        for (end in listOf(stroke.low, stroke.high)) {
            // Only a front with a stop position grows a bulge, placed at that stop on the head
            // line.
            val at = end.stops ?: continue
            val tip = if (stroke.vertical) Pt(stroke.headCenter, at) else Pt(at, stroke.headCenter)
            val line = score.freezeLineAt(tip)
            // frozen climbs from 0 to 1 while the freeze line moves from 34 to 4 units short of
            // the tip's own line, and stays 0 up to 1.22.
            val frozen = Ease.inOut(if (t > score.FREEZE_START) progress(score.freezeLine(t), line - 34, line - 4) else 0.0)
            val pop = Ease.out(progress(t, end.arrives - 0.06, end.arrives + 0.12))
            val wet = 0.4 * Ease.wobble(progress(t, end.arrives, end.arrives + 0.5), 2.0, 2.0) + 0.1 * sin(t * 17 + at)
            // pop eases in from 0.06 before the front arrives to 0.12 after, wet adds a decaying
            // wobble plus a small sine shimmer, and frozen scales the bulge down to nothing.
            val breadth = score.BULGE * pop * (1 + wet) * (1 - frozen)
            if (breadth <= 0.05) continue

            // The bulge spans the head radius less 3.5 across the stroke and breadth along it.
            val length = stroke.headRadius - 3.5
            if (stroke.vertical) disc(gc, tip.x, tip.y, length, breadth, ink)
            else disc(gc, tip.x, tip.y, breadth, length, ink)
        }
    }

    /**
     * One ellipse of the pool: its centre and half widths.
     */
    class Blob(val center: Pt, val rx: Double, val ry: Double)

    companion object {
        /**
         * Clips the goo and bounds its layer.
         */
        val BOUNDS = RectF(-92f, -88f, 92f, 82f)

        /**
         * Ellipses with either radius at 0.2 or less are skipped, so faded or collapsed shapes
         * simply vanish.
         */
        fun disc(gc: Gc, cx: Double, cy: Double, rx: Double, ry: Double, color: Rgba) {
            if (rx <= 0.2 || ry <= 0.2) return
            gc.fill(discPath(cx, cy, rx, ry), color)
        }

        /**
         * Two blobs left and right of the splash swell on impact, wobble, drift to NUN_MOUTH and
         * LEG_MOUTH while narrowing, then flatten away by 0.86; both the ink and the glints read
         * them.
         */
        fun pool(t: Double): List<Blob> {
            if (t < PourScore.IMPACT || t >= PourScore.POOL_DRY) return emptyList()

            val ignite = Ease.out(progress(t, PourScore.IMPACT, PourScore.POOL_FORMED))
            val wobble = Ease.wobble(progress(t, PourScore.IMPACT + 0.02, 0.77), 1.5, 3.0)
            val settle = Ease.inOut(progress(t, PourScore.POOL_SLIDE, PourScore.POOL_SLID))
            val gone = Ease.`in`(progress(t, PourScore.POOL_SOAK, PourScore.POOL_DRY))

            return listOf(-1.0 to PourScore.NUN_MOUTH, 1.0 to PourScore.LEG_MOUTH).map { (side, mouth) ->
                val rx = mix(6.0, 34.0, ignite) * mix(1.0, 0.45, settle)
                // rx grows 6 to 34 and settles to 45 percent, i.e. 15.3 before gone; ry grows 4 to
                // 8.5, loses up to 35 percent to the wobble, gains 40 percent on settling and
                // reaches 0 as gone completes.
                val ry = mix(4.0, 8.5, ignite) * (1 - 0.35 * wobble) * mix(1.0, 1.4, settle) * (1 - gone)
                // Subtracting ry rests each blob on the splash line, while ignite spreads the two
                // 17 units to either side.
                val origin = Pt(PourScore.SPLASH.x + side * 17 * ignite, PourScore.SPLASH.y - ry)
                Blob(Pt(mix(origin.x, mouth.x, settle), mix(origin.y, mouth.y, settle)), rx * (1 - gone), ry)
            }
        }
    }
}
