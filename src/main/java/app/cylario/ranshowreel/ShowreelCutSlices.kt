/*
 * Renders the letters cut into seven strips across the grain, each strip sliding in along the
 * grain and locking at its own time from CutScore. Locked strips are painted through one even-odd
 * clip over the letters; a strip in its last 0.2 before locking is drawn from its precomputed
 * fragments, shifted by offset and trailed by a smear. The companion holds the edges, lock times,
 * seam widths and fragments that both paths read.
 */
package app.cylario.ranshowreel

import android.graphics.Matrix
import android.graphics.Path
import android.graphics.PathMeasure
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

internal class ShowreelCutSlices(private val palette: ShowreelPalette) {
    private val score = CutScore
    private val grain = CutGrain

    /** Draws every locked slice, then each block that is still flying in at [t]. */
    fun draw(gc: Gc, t: Double) {
        drawLocked(gc, t)
        for (e in score.ENTRANCES) {
            // Only the 0.2 before a lock is animated; from the lock onward drawLocked covers the
            // slice, so no block is drawn both ways in one frame.
            if (t < e.lock - score.TRAVEL || t >= e.lock) continue
            drawInFlight(e, gc, t)
        }
    }

    /**
     * Everything locked at time [t] as *one* even-odd fill. Each run of adjacent locked slices is
     * one strip, so no hairline shows where neighbouring slices lock together; its open edges are
     * pulled in by half the seam there. Seams inside a run are added as thin strips that the
     * even-odd rule cuts out. A seam is 1.2 wide at a lock and eases to 0 over 0.14. The outermost
     * ends extend to ±400, so the letters path is the only bound.
     */
    private fun drawLocked(gc: Gc, t: Double) {
        // Slices without an entrance lock at 0.0, so they count as locked for any t from zero on.
        val locked = (0 until COUNT).map { t >= lock(it) }
        val path = Path()
        var k = 0
        while (k < COUNT) {
            if (!locked[k]) {
                k++
                continue
            }
            // Index of the last slice in the run that starts at k: for locked = [F, T, T, F, ...]
            // and k = 1 the sequence is 1, 2, so last = 2.
            val last = generateSequence(k) { s -> (s + 1).takeIf { it < COUNT && locked[it] } }.last()
            // An open edge faces an unlocked neighbour whose lock is still ahead of t, so the
            // seam's progress clamps to 0 there.
            val leading = if (k == 0) -400.0 else edge(k) + seam(k, t) / 2
            val trailing = if (last == 6) 400.0 else edge(last + 1) - seam(last + 1, t) / 2
            path.addPath(grain.strip(leading, trailing))
            k++
            while (k <= last) {
                val gap = seam(k, t)
                // Each inner seam overlaps the run's strip, so the even-odd rule subtracts it;
                // seams of 0.001 or less are left out.
                if (gap > 0.001) path.addPath(grain.strip(edge(k) - gap / 2, edge(k) + gap / 2))
                k++
            }
        }
        if (path.isEmpty) return
        // the clip is scoped: canvas and paint state are restored afterwards
        val (opacity, plus, blur) = Triple(gc.opacity, gc.plus, gc.blur)
        gc.canvas.save()
        try {
            gc.clipEvenOdd(path)
            gc.fill(ShowreelLockup.letters, palette.mark)
        } finally {
            gc.canvas.restore()
            gc.opacity = opacity
            gc.plus = plus
            gc.blur = blur
        }
    }

    /**
     * One in-flight block: every fragment of its slice is shifted along the grain by the block's
     * current offset, with a smear behind it while it still moves fast enough.
     */
    private fun drawInFlight(e: CutScore.Entrance, gc: Gc, t: Double) {
        val here = offset(e, t)
        // Smear is the distance covered over the last 0.035, capped at 170, so a fast block leaves
        // a longer trail.
        val smear = min(score.SMEAR_LENGTH, abs(offset(e, t - score.SHUTTER) - here))
        for (f in fragments[e.slice]) {
            if (smear > 0.5) drawSmear(f, here, smear, e.side, gc)
            gc.fill(f.path.offsetBy(grain.along.x * here, grain.along.y * here), palette.mark)
        }
    }

    /**
     * A copy of the fragment stretched by [smear] along the grain and pinned at its back edge,
     * filled with a gradient from 0.6 alpha at its front edge to 0 one smear length toward [side].
     */
    private fun drawSmear(
        f: Fragment, here: Double, smear: Double, side: Double, gc: Gc,
    ) {
        val back = if (side > 0) f.from else f.to
        val front = if (side > 0) f.to else f.from
        // Fragments are longer than 0.5, so this never divides by zero; from 10, to 30 and smear
        // 40 give scale 3, a copy 60 long.
        val scale = 1 + smear / (f.to - f.from)
        val ink = palette.mark
        // For side = 1 that copy keeps 10 fixed and its far end moves from 30 to 70, and the
        // gradient spans exactly 30 to 70, shifted by here.
        gc.fill(
            f.path.applying(stretchMatrix(scale, back, here)),
            Gc.linear(
                grain.point(front + here, 0.0),
                grain.point(front + side * smear + here, 0.0),
                listOf(ink.alpha(score.SMEAR_INK), ink.alpha(0.0)),
            ),
        )
    }

    /** One cut-shape span of one slice, in along-coordinates, with the subpath it lies in. */
    class Fragment(val path: Path, val from: Double, val to: Double)

    companion object {
        const val COUNT = 7
        const val WIDTH = 23.0
        const val FIRST = -92.0

        /**
         * Each slice's part of the letters, split into its contours, with each contour's extent
         * along the grain; contours shorter than 0.5 are dropped. Computed once.
         */
        val fragments: List<List<Fragment>> by lazy {
            (0 until COUNT).map { slice ->
                val leading = if (slice == 0) -400.0 else edge(slice) + 0.6
                val trailing = if (slice == 6) 400.0 else edge(slice + 1) - 0.6
                // Inner boundaries are inset by 0.6, half of the seam's 1.2 width.
                val face = ShowreelLockup.letters.intersect(CutGrain.strip(leading, trailing))
                subpaths(face).mapNotNull { sub ->
                    val along = sub.flatten().map { it.x * CutGrain.along.x + it.y * CutGrain.along.y }
                    val from = along.minOrNull() ?: return@mapNotNull null
                    val to = along.maxOrNull() ?: return@mapNotNull null
                    if (to - from > 0.5) Fragment(sub, from, to) else null
                }
            }
        }

        /** Lock time per slice from [CutScore.ENTRANCES]; 0.0 for slices without an entrance. */
        private val locks: List<Double> by lazy {
            (0 until COUNT).map { s -> CutScore.ENTRANCES.firstOrNull { it.slice == s }?.lock ?: 0.0 }
        }

        /** Position of the boundary in front of slice [i], across the grain. */
        fun edge(i: Int): Double = FIRST + i * WIDTH
        /**
         * If several entrances name the same slice, the first one's lock wins.
         */
        fun lock(slice: Int): Double = locks[slice]

        /** A block's offset along the grain at time [t]: ±400 before it starts, 0 at its lock. */
        fun offset(entrance: CutScore.Entrance, t: Double): Double {
            // Progress clamps outside the 0.2 window, so the offset holds still before it starts
            // and after the lock.
            val f = t.progress(entrance.lock - CutScore.TRAVEL, entrance.lock)
            return entrance.side * CutScore.RUNWAY * (1 - CutScore.SNAP(f))
        }

        /** Width of the seam at boundary [k]: 1.2 at the later of its two locks, easing out to 0 over 0.14. */
        fun seam(k: Int, t: Double): Double {
            // Boundary k lies between slices k - 1 and k, so it eases only once both have locked;
            // drawLocked passes k from 1 to 6 only, keeping k - 1 in range.
            val instant = max(lock(k - 1), lock(k))
            return (1 - Ease.out(t.progress(instant, instant + CutScore.SEAL))) * CutScore.SEAM
        }

        /** Scales by [scale] along the grain about the along-coordinate [front], then shifts by [here] along it. */
        private fun stretchMatrix(scale: Double, front: Double, here: Double): Matrix {
            val a = CutGrain.along
            val ax = a.x
            val ay = a.y
            val k = scale - 1
            // A point at along-coordinate front lands on front + here, since front + k·front +
            // here - k·front; the stretch equals scale exactly when along has unit length.
            val tx = here - k * front
            return affine(
                1 + k * ax * ax, k * ax * ay,
                k * ax * ay, 1 + k * ay * ay,
                tx * ax, tx * ay,
            )
        }

        /** Each non-empty contour of [path] as a path of its own. */
        private fun subpaths(path: Path): List<Path> {
            val measure = PathMeasure(path, false)
            val out = ArrayList<Path>()
            do {
                val p = Path()
                // Zero-length contours, and any that getSegment cannot copy, are dropped.
                if (measure.length > 0f) {
                    if (measure.getSegment(0f, measure.length, p, true)) {
                        if (measure.isClosed) p.close()
                        out.add(p)
                    }
                }
            } while (measure.nextContour())
            return out
        }
    }
}
