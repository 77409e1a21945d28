/*
 * A point in stage space as two doubles; distance measures straight across to another point.
 */
package app.cylario.ranshowreel

import kotlin.math.hypot

/** A point (x, y) in stage units. */
data class Pt(val x: Double, val y: Double) {
    /** Straight-line distance to [other]. */
    fun distance(other: Pt): Double = hypot(x - other.x, y - other.y)

    companion object {
        val ZERO = Pt(0.0, 0.0)
    }
}
