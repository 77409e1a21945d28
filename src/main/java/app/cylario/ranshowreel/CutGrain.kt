/*
 * Maps coordinates measured along and across a fixed tilted frame to page points. point does the
 * mapping, and strip uses it to build long bands in that frame.
 */
package app.cylario.ranshowreel

import android.graphics.Path
import kotlin.math.atan2
import kotlin.math.sqrt

/**
 * The cut's grain: a rotated frame for laying strips along the cut.
 */
object CutGrain {
    private const val RUN = 900.0     // half-length of a grain strip
    private val root5 = sqrt(5.0)

    /** The grain's own axes: along the fibres, across the cut, and the angle of the along axis. */
    val along = Pt(2 / root5, -1 / root5)
    /**
     * Across is along turned a quarter turn: the dot product (2·1 − 1·2)/5 is 0 and both have
     * length 1, so point rotates without scaling.
     */
    val across = Pt(1 / root5, 2 / root5)
    /**
     * atan2(−1, 2) ≈ −0.464 rad, about −26.6°.
     */
    val angle = atan2(along.y, along.x)

    /** The page point at [s] along and [m] across the grain. */
    fun point(s: Double, m: Double): Pt = Pt(
        along.x * s + across.x * m,
        along.y * s + across.y * m
    )

    /** A strip of grain between two across-lines. */
    fun strip(m0: Double, m1: Double): Path = polylinePath(
        listOf(point(-RUN, m0), point(RUN, m0), point(RUN, m1), point(-RUN, m1))
    )
}
