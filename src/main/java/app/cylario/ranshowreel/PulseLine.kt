/*
 * Builds one polyline that runs a heart-monitor trace leftward from x=188, then around the resh
 * outline and, after a straight bridge, around the nun outline, giving each point a sweep value
 * and a cumulative length. The constructor sets the speed so that the head reaches the resh inner
 * foot exactly at the end of the rise. head maps a time to a sweep value, point interpolates a
 * position and length at a sweep value, and path cuts a stroke between two sweep values, both
 * through indexAfter's binary search.
 */
package app.cylario.ranshowreel

import android.graphics.Path
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin

/** A monitor trace followed by the resh and nun outlines as one polyline, with sweep and length per point. */
class PulseLine {
    /**
     * One glyph's run of the polyline: lengths are measured from the glyph's first point, while
     * lengthFrom and lengthTo are absolute polyline lengths, so a head length can become a
     * fraction drawn.
     */
    class Letter(val points: List<Pt>, val lengths: DoubleArray, val lengthFrom: Double, val lengthTo: Double)

    /** A straight stretch of the line: [x] maps a sweep value to an x position, starting at [x0] and moving at 1/[rate]. */
    class Gap(val sweepFrom: Double, val sweepTo: Double, private val x0: Double, private val rate: Double) {
        /**
         * With rate 1 this is 188 - u, the monitor's sweep rule; with rate TRACE_TAIL it undoes
         * the arc-length rule, so each 0.4 of sweep moves one unit left.
         */
        fun x(u: Double): Double = x0 - (u - sweepFrom) / rate
    }

    val points: List<Pt>
    val sweep: DoubleArray
    val length: DoubleArray
    val rise: Double
    val letters: List<Letter>
    val gaps: List<Gap>
    /** Sweep per second during the rise. */
    val speed: Double

    /** Sweep value of the last point. */
    private val end: Double get() = sweep.last()
    val closing: Pt get() = points.last()

    private constructor() {
        val sample = loop(ShowreelShapes.resh, FOOT_OUTER)
        val stem = loop(ShowreelShapes.nun, STEM)
        val foot = nearest(FOOT_INNER, sample)
        // The head reaches the resh foot at the end of the rise.
        speed = (PulseScore.SWEEP_FROM - sample[foot].x) / PulseScore.RISE
        val beats = monitor(speed).toMutableList()
        val backStart = beats.size
        // Resh outline closed on itself, then on to its inner foot.
        beats.addAll(sample + sample[0] + sample.subList(1, foot + 1))
        val backEnd = beats.size - 1
        val stemStart = beats.size
        beats.addAll(stem + stem[0])
        // footAt is the first pass over the inner foot; backEnd is the second pass, after the
        // outline has closed.
        val footAt = foot + backStart
        points = beats

        val lengths = DoubleArray(points.size)
        val sweeps = DoubleArray(points.size)
        for (i in points.indices) {
            lengths[i] = if (i == 0) 0.0 else lengths[i - 1] + points[i - 1].distance(points[i])
            // Up to the foot the sweep follows x; after that it grows with arc length.
            sweeps[i] = if (i <= footAt) PulseScore.SWEEP_FROM - points[i].x
                        else sweeps[footAt] + (lengths[i] - lengths[footAt]) * PulseScore.TRACE_TAIL
        }
        length = lengths
        sweep = sweeps
        rise = sweep[footAt]

        letters = listOf(backStart to backEnd, stemStart to points.size - 1).map { (s, e) ->
            val seg = points.subList(s, e + 1)
            val segLen = DoubleArray(seg.size) { j -> lengths[s + j] - lengths[s] }
            Letter(seg, segLen, lengths[s], lengths[e])
        }
        gaps = listOf(
            Gap(0.0, sweeps[backStart], PulseScore.SWEEP_FROM, 1.0),
            Gap(sweeps[backEnd], sweeps[stemStart], points[backEnd].x, PulseScore.TRACE_TAIL),
        )
    }

    private fun monitor(speed: Double): MutableList<Pt> {
        val out = mutableListOf(Pt(PulseScore.SWEEP_FROM, PulseScore.BASELINE))
        for (x0 in PulseScore.BEATS) {
            // q is the x the head crosses at beat time x0, so a beat at 0.28 s puts its spike
            // 0.28*speed units left of 188.
            val q = PulseScore.SWEEP_FROM - x0 * speed
            bump(q + 11, 3.5, 6.0, out)                               // P wave
            out.addAll(listOf(Pt(q + 3.6, PulseScore.BASELINE), Pt(q + 2.4, 41.13), Pt(q, ShowreelShapes.RESH_BAR_TOP), Pt(q - 2.8, 52.63), Pt(q - 6, PulseScore.BASELINE)))
            bump(q - 15, 6.5, 12.0, out)        // T wave
        }
        bump(FOOT_OUTER.x + 13, 3.5, 6.0, out)
        return out
    }

    /**
     * Appends 11 points from cx+r to cx-r, lifted by a raised cosine that starts and ends on the
     * baseline and peaks h above it at t=0.5.
     */
    private fun bump(cx: Double, r: Double, h: Double, into: MutableList<Pt>) {
        val n = 10
        for (i in 0..n) {
            val t = i.toDouble() / n
            val y = PulseScore.BASELINE - (0.5 - 0.5 * cos(2 * PI * t)) * h
            into.add(Pt(cx + r - 2 * r * t, y))
        }
    }

    /**
     * Closed polyline from a glyph's outline, resampled to uniform ~0.5-unit steps and rotated to
     * start at the point nearest [start].
     */
    private fun loop(path: Path, start: Pt): List<Pt> {
        val poly = path.flatten()
        // Closed outline length, counted in 0.5-unit steps.
        fun resampledLength(): Int {
            var total = 0.0
            // The modulo adds the closing edge from the last point back to the first.
            for (i in poly.indices) total += poly[i].distance(poly[(i + 1) % poly.size])
            return (total / 0.5).toInt()
        }
        val sample = Outline.resample(poly, resampledLength())
        val at = nearest(start, sample)
        return sample.subList(at, sample.size) + sample.subList(0, at)
    }

    private fun nearest(target: Pt, across: List<Pt>): Int = across.indices.minByOrNull { across[it].distance(target) } ?: 0

    /** Sweep value where the head is at [t] in seconds. */
    fun head(t: Double): Double = when {
        // At t=RISE this gives speed*RISE, which equals rise, so the two branches meet; negative t
        // clamps to 0.
        t < PulseScore.RISE -> speed * max(0.0, t)
        else -> mix(rise, end, progress(t, PulseScore.RISE, PulseScore.CLOSED).let {
            // The wobble is zero at progress 0 and 1, and its slope never drops below 0.7, so the
            // head keeps moving forward; progress 0.25 becomes about 0.298.
            it + sin(2 * PI * it) * PulseScore.WRITING_SWING / (2 * PI)  // hand-wobble
        })
    }

    /**
     * Returns the first index whose sweep is greater than u, or sweep.size if there is none.
     */
    private fun indexAfter(u: Double): Int {
        var lo = 0; var hi = sweep.size
        while (lo < hi) { val mid = (lo + hi) / 2; if (sweep[mid] <= u) lo = mid + 1 else hi = mid }
        return lo
    }

    /** Point and polyline-length at sweep value [u]. */
    fun point(u: Double): Pair<Pt, Double> {
        val hi = indexAfter(u)
        // A u below the first sweep value clamps to the start, and one past the last clamps to the
        // end.
        if (hi <= 0) return points[0] to 0.0
        if (hi >= points.size) return points.last() to length.last()
        val lo = hi - 1
        val span = sweep[hi] - sweep[lo]
        val t = if (span > 0) (u - sweep[lo]) / span else 0.0
        return Pt(mix(points[lo].x, points[hi].x, t), mix(points[lo].y, points[hi].y, t)) to mix(length[lo], length[hi], t)
    }

    /** Stroke path for the sweep interval [a, b]. */
    fun path(a: Double, b: Double): Path {
        val path = Path()
        if (b <= a) return path
        val (pa, _) = point(a)
        path.m(pa.x, pa.y)
        // Only points strictly between a and b become vertices; both ends are interpolated, so the
        // stroke stops exactly at a and b.
        var i = indexAfter(a)
        while (i < points.size && sweep[i] < b) {
            path.l(points[i].x, points[i].y)
            i += 1
        }
        val (pb, _) = point(b)
        path.l(pb.x, pb.y)
        return path
    }

    companion object {
        // Start points on the glyph outlines.
        private val FOOT_OUTER = Pt(71.48, PulseScore.BASELINE)
        private val FOOT_INNER = Pt(55.24, PulseScore.BASELINE)
        private val STEM = Pt(-48.1, PulseScore.BASELINE)
        /**
         * Built on first access and then reused.
         */
        val shared: PulseLine by lazy { PulseLine() }
    }
}
