/*
 * Flattens an Android Path into a fixed number of points at equal arc-length spacing, so two
 * outlines can be blended point for point. `of` is the only entry from a Path. It flattens the
 * path, flips the winding when the shoelace area is negative, and rotates the ring to start at the
 * point nearest the anchor. It then resamples. `morph` pairs points by index, and the transform
 * helpers rebuild the point list through `map`, so every derived outline keeps the same count and
 * start.
 */
package app.cylario.ranshowreel

import android.graphics.Path
import kotlin.math.cos
import kotlin.math.sin

/**
 * An outline resampled to a fixed number of points, so two shapes can be tweened point for point.
 *
 * The only place a [Path] is read is [of], which flattens it into points.
 */
class Outline(val points: List<Pt>) {

    /** The outline as a polyline path, built anew on each read. */
    val path: Path
        get() = polylinePath(points)

    /** This shape blended [k] of the way toward [other]. */
    fun morph(other: Outline, k: Double): Outline {
        // At or below 0 this same instance is returned, and at or above 1 `other` itself, so the
        // ends allocate nothing.
        if (k <= 0) return this
        if (k >= 1) return other
        // Indexes `other.points` with this outline's indices, so `other` needs at least as many
        // points; outlines from `of` with the same count match exactly.
        return Outline(points.indices.map { i ->
            Pt(mix(points[i].x, other.points[i].x, k), mix(points[i].y, other.points[i].y, k))
        })
    }

    fun map(transform: (Pt) -> Pt) = Outline(points.map(transform))

    fun offset(dx: Double, dy: Double) = map { Pt(it.x + dx, it.y + dy) }

    fun scaled(sx: Double, sy: Double) = map { Pt(it.x * sx, it.y * sy) }

    /**
     * Standard rotation about the origin by `angle` radians; sine and cosine are computed once,
     * not per point.
     */
    fun rotated(angle: Double): Outline {
        val sin = sin(angle)
        val cos = cos(angle)
        return map { Pt(it.x * cos - it.y * sin, it.x * sin + it.y * cos) }
    }

    companion object {

        /** Default number of points per outline. */
        const val COUNT = 160

        /**
         * The outline of [path], resampled to [count] points starting at its point nearest
         * [anchor].
         */
        fun of(path: Path, anchor: Pt, count: Int = COUNT, step: Double = 0.25): Outline {
            var dense = flatten(path, step)
            // Normalize the winding so every outline runs the same way.
            if (signedArea(dense) < 0) dense = dense.reversed()
            // Picks the dense point closest to `anchor`, so outlines of different shapes begin at
            // comparable spots and morph without twisting.
            val from = dense.indices.minByOrNull { dense[it].distance(anchor) } ?: 0
            // Rotates the ring so the anchor point comes first; with 5 points and `from` = 3 the
            // order becomes 3, 4, 0, 1, 2.
            val cycle = dense.subList(from, dense.size) + dense.subList(0, from)
            return Outline(resample(cycle, count))
        }

        /** Shoelace area of the closed ring [points]; its sign gives the winding. */
        fun signedArea(points: List<Pt>): Double {
            var a = 0.0
            for ((i, from) in points.withIndex()) {
                // The modulo wraps the last point back to the first, closing the ring for the area
                // sum.
                val next = points[(i + 1) % points.size]
                a += from.x * next.y - next.x * from.y
            }
            return a / 2
        }

        /** Lays down [count] points at equal arc-length gaps along the ring [dense] and back to its start. */
        fun resample(dense: List<Pt>, count: Int): List<Pt> {
            // Repeating the first point closes the ring, so the closing segment is counted in the
            // perimeter.
            val ring = dense + dense[0]
            val cumulative = DoubleArray(ring.size)
            // `cumulative[i]` is the arc length from `ring[0]` to `ring[i]`, and `cumulative[0]`
            // stays 0.
            for (i in 1 until ring.size) cumulative[i] = cumulative[i - 1] + ring[i - 1].distance(ring[i])
            val perimeter = cumulative.last()

            var seg = 1
            // Targets only increase, so `seg` only moves forward and the walk is one pass. With
            // perimeter 100 and count 4 the targets are 0, 25, 50 and 75. The perimeter itself is
            // never a target, so the start point is not repeated.
            return (0 until count).map { i ->
                val target = i * perimeter / count
                while (seg < ring.size - 1 && cumulative[seg] < target) seg++
                val segLen = cumulative[seg] - cumulative[seg - 1]
                // A zero-length segment from repeated points gives t = 0 instead of dividing by
                // zero.
                val t = if (segLen > 0) (target - cumulative[seg - 1]) / segLen else 0.0
                Pt(
                    mix(ring[seg - 1].x, ring[seg].x, t),
                    mix(ring[seg - 1].y, ring[seg].y, t),
                )
            }
        }
    }
}
