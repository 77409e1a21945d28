/*
 * Draws the ending of the pour piece against a shared time t. The letters appear after 1.22. Each
 * star in flights leaves the bottle neck along a quadratic curve and settles into place. A shine
 * band sweeps over the letters and the stars until 1.54, and each landed star flashes. drawSheen
 * needs this frame's star paths from drawFlight, so the order inside draw matters. drawNecks is
 * called separately and draws the dots that swell before each take-off.
 */
package app.cylario.ranshowreel

import android.graphics.Path
import kotlin.math.sin

/** 倾盏片段的收尾：字形显现、两颗星从瓶口飞出并落位、高光扫过与落位闪烁。 */
class ShowreelPourFinish(private val palette: ShowreelPalette) {
    private val score = PourScore

    fun draw(gc: Gc, t: Double) {
        drawLetters(gc, t)
        val stars = mutableListOf<Path>()
        for (f in flights) {
            val s = drawFlight(f, gc, t)
            if (s != null) stars.add(s)
        }
        drawSheen(gc, t, stars)
        // Passes t minus the landing time, so a star flashes only during the 0.34 after it lands.
        for (f in flights) twinkle(gc, f.place.center, t - f.lands, f.place.size)
    }

    /** t > 1.22 后画字；t < 1.54 时只画冻结线一侧。 */
    private fun drawLetters(gc: Gc, t: Double) {
        if (t <= score.FREEZE_START) return
        // The Gc opacity, plus and blur values are restored along with the canvas, so the clip and
        // any changes here don't reach later drawing.
        val (savedOpacity, savedPlus, savedBlur) = Triple(gc.opacity, gc.plus, gc.blur)
        gc.canvas.save()
        try {
            // Before 1.54, only one side of the moving freeze line (offset by 6) is shown. After
            // that, the letters draw whole.
            if (t < score.FROZEN) gc.clip(score.side(score.freezeLine(t) + 6, false))
            gc.fill(ShowreelLockup.letters, palette.mark)
        } finally {
            gc.canvas.restore()
            gc.opacity = savedOpacity
            gc.plus = savedPlus
            gc.blur = savedBlur
        }
    }

    /** 在字与星合成的剪贴区内，沿冻结线扫一道高光带（1.22 < t < 1.54）。 */
    private fun drawSheen(gc: Gc, t: Double, stars: List<Path>) {
        if (t <= score.FREEZE_START || t >= score.FROZEN) return
        // Clips to the letters plus this frame's star paths, so only inked shapes light up. Stars
        // that haven't launched add nothing.
        val clipPath = ShowreelLockup.letters + Path().also { p -> for (s in stars) p.addPath(s) }
        val cx = score.freezeLine(t)
        val ax = score.FREEZE_ACROSS
        val c = palette.shine
        val (savedOpacity, savedPlus, savedBlur) = Triple(gc.opacity, gc.plus, gc.blur)
        gc.canvas.save()
        try {
            gc.clip(clipPath)
            // The gradient runs along FREEZE_ACROSS, centred on the freeze line. It is clear at
            // ±BAND and reaches 0.8 alpha at the centre.
            gc.fill(
                rectPath(-120.0, -120.0, 240.0, 240.0),
                Gc.linear(
                    Pt(cx - ax.x * BAND, -ax.y * BAND), Pt(cx + ax.x * BAND, ax.y * BAND),
                    listOf(c.alpha(0.0), c.alpha(0.8), c.alpha(0.0)), floatArrayOf(0f, 0.5f, 1f),
                ),
            )
        } finally {
            gc.canvas.restore()
            gc.opacity = savedOpacity
            gc.plus = savedPlus
            gc.blur = savedBlur
        }
    }

    /** 起飞前瓶口鼓起的两颗圆点，起飞后 0.1 内收回。 */
    fun drawNecks(gc: Gc, t: Double, ink: Rgba) {
        for (f in flights) {
            // reach is swell × 7 × close. It grows from 1.05 up to the flight's take-off, then
            // shrinks to nothing over the next 0.1.
            val swell = Ease.`in`(progress(t, score.NECK_RISE, f.flicks))
            val close = 1 - Ease.out(progress(t, f.flicks, f.flicks + 0.1))
            val reach = swell * 7.0 * close
            if (reach <= 0.1) continue
            // The larger dot sits at full reach and the smaller one at 0.45 of it. Both radii
            // shrink with close.
            for ((along, radius) in listOf(1.0 to 6.6, 0.45 to 3.4)) {
                val c = Pt(f.from.x, f.from.y - along * reach)
                gc.fill(discPath(c.x, c.y, radius * close), ink)
            }
        }
    }

    /** 画一颗星的飞行（带两道残影），落位后画定形的星；返回本帧的星形路径，未起飞则为 null。 */
    private fun drawFlight(f: Flight, gc: Gc, t: Double): Path? {
        // Before take-off there is nothing to draw and no path to add to the sheen clip.
        if (t < f.flicks) return null
        val core = palette.mark
        if (t >= f.lands) {
            val star = ShowreelLockup.star(f.place)
            gc.fill(star, core); return star
        }
        // Draws ghosts 0.028 and 0.014 behind at alpha 0.125 and 0.25. A ghost is skipped if it
        // would fall before take-off.
        for (k in 2 downTo 1) {
            val ghost = t - 0.014 * k
            if (ghost < f.flicks) continue
            gc.fill(shape(f, ghost), core.alpha(0.25 / k))
        }
        val live = shape(f, t)
        gc.fill(live, core)
        return live
    }

    /** 沿二次贝塞尔曲线飞行的圆滴，末段变形为星并转正。 */
    private fun shape(f: Flight, t: Double): Path {
        val phase = progress(t, f.flicks, f.lands)
        val k = score.SHOOT(phase)
        val rest = f.place
        val start = Pt(f.from.x, f.from.y - BUMP)
        val inv = 1.0 - k
        // Quadratic Bézier (1-k)²·start + 2(1-k)k·bend + k²·centre. At k 0.5, the big star's x is
        // 0.25·36 + 0.5·44 + 0.25·centre x.
        val world = Pt(
            inv * inv * start.x + 2 * inv * k * f.bend.x + k * k * rest.center.x,
            inv * inv * start.y + 2 * inv * k * f.bend.y + k * k * rest.center.y,
        )
        // The shape morphs into a star over phase 0.74 to 0.98, while the spin unwinds from a
        // quarter turn to zero. The blob's radius scales from 6 toward 6.9 across the flight.
        val morph = Ease.out(progress(phase, 0.74, 0.98))
        val drop = mix(1.0, 1.15, phase) * DROP_RADIUS
        val spin = (1 - morph) * (Math.PI / 2)
        return circle.scaled(drop, drop)
            .morph(ShowreelShapes.starOutline.scaled(rest.size, rest.size), morph)
            .rotated(spin).offset(world.x, world.y).path
    }

    /** 落位后 0.34 内的十字闪光。 */
    private fun twinkle(gc: Gc, at: Pt, since: Double, size: Double) {
        val small = since / 0.34
        if (small <= 0.0 || small >= 1.0) return
        val (savedOpacity, savedPlus, savedBlur) = Triple(gc.opacity, gc.plus, gc.blur)
        gc.canvas.save()
        try {
            gc.plus = true
            gc.translate(at.x, at.y)
            // Once 1.6·small passes 1, sin(π) makes the flash vanish, so it really ends at 0.625
            // of the window. At small 0.3, swell is sin(0.48π)·0.88 ≈ 0.88.
            val swell = sin(minOf(1.0, 1.6 * small) * Math.PI) * (1 - 0.4 * small)
            gc.rotate(small * Math.PI / 4)
            val len = 1.05 * size * swell
            // Each arm is 2·len long and at least 0.4 thick, and the cross turns by up to an
            // eighth of a turn.
            val waist = maxOf(0.4, 1.5 * swell)
            val tone = palette.shine.alpha(swell)
            gc.fill(ovalPath(-len, -waist / 2, 2 * len, waist), tone)
            gc.fill(ovalPath(-waist / 2, -len, waist, 2 * len), tone)
        } finally {
            gc.canvas.restore()
            gc.opacity = savedOpacity
            gc.plus = savedPlus
            gc.blur = savedBlur
        }
    }

    /** 一颗星：起点、贝塞尔控制点、落位、起飞与落位时刻。 */
    class Flight(val from: Pt, val bend: Pt, val place: ShowreelShapes.StarPlacement, val flicks: Double, val lands: Double)

    companion object {
        /** 高光带半宽。 */
        const val BAND = 24.0
        /** 飞行起点在瓶口上方的抬高量。 */
        const val BUMP = 7.0
        /** 飞行中圆滴的半径。 */
        const val DROP_RADIUS = 6.0

        /** 单位圆轮廓，作为星变形的起点。 */
        private val circle: Outline by lazy { Outline.of(ovalPath(-1.0, -1.0, 2.0, 2.0), Pt(0.0, -1.0), step = 0.004) }

        /** 两颗星：大星先飞，小星随后。 */
        val flights: List<Flight> by lazy {
            // The big star flies from 1.15 to 1.44 and the small one from 1.21 to 1.5, so both
            // land before the sheen ends at 1.54.
            listOf(
                Flight(Pt(36.0, -60.6), Pt(44.0, -93.0), ShowreelShapes.bigStar, PourScore.FLICK, PourScore.BIG_STAR_LANDS),
                Flight(Pt(54.0, -58.5), Pt(84.0, -88.0), ShowreelShapes.smallStar, 1.21, PourScore.SMALL_STAR_LANDS),
            )
        }
    }
}
