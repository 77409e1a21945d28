/*
 * Holds the opening's timings, reaches and curves, and the entrance list of slices. apart and
 * slide turn a time into distances over the shared OPEN_START..OPEN_END span, and both feed
 * progress into a Bezier from Ease.
 */
package app.cylario.ranshowreel

/**
 * The timing score of the opening: every number is one named value here.
 */
object CutScore {
    const val TRAVEL = 0.20
    /** Where each slice enters: its index, the time it locks, and the side it comes from (+1 or −1). */
    class Entrance(val slice: Int, val lock: Double, val side: Double)

    /** The entrance order, alternating sides. */
    val ENTRANCES: List<Entrance> = listOf(
        Entrance(3, 0.560, 1.0), Entrance(4, 0.645, -1.0), Entrance(2, 0.725, 1.0),
        Entrance(5, 0.800, -1.0), Entrance(1, 0.870, 1.0), Entrance(6, 0.935, -1.0),
        Entrance(0, 0.995, 1.0)
    )
    /**
     * Taken as the maximum rather than the last entry, so reordering the list keeps it right; with
     * these entries it is 0.995.
     */
    val LAST_LOCK: Double = ENTRANCES.maxOf { it.lock } // the latest lock of all entrances
    const val SEAL = 0.14
    const val STILL = 1.56
    const val FLASH = 0.30
    const val SHUTTER = 0.035
    const val FLICK_START = 1.12
    const val FLICK_END = 1.24
    const val SECOND_GLINT = 0.03
    const val OPEN_START = 0.33
    const val OPEN_END = 0.70
    const val OPEN_REACH = 560.0
    const val SLASH_START = 0.20
    const val SLASH_END = 0.30
    const val SLASH_REACH = 330.0
    const val STAR_SETTLE = 0.32
    const val SMEAR_INK = 0.6
    const val SMEAR_LENGTH = 170.0

    /**
     * The full glide that slide reaches by OPEN_END, in the same span as OPEN_REACH.
     */
    const val OPEN_SLIDE = 34.0
    const val RUNWAY = 400.0
    const val SEAM = 1.2

    // Every eased motion names its curve.
    val OPENING = Ease.Bezier(0.40, 0.0, 0.70, 0.40)
    /**
     * OPENING ends on control point (0.70, 0.40), so the opening is still speeding up as its span
     * ends.
     */
    val SNAP = Ease.Bezier(0.3, 0.7, 0.1, 1.0)

    /** The opening distance at time [t]. */
    fun apart(t: Double): Double = OPENING.invoke(progress(t, OPEN_START, OPEN_END)) * OPEN_REACH
    /** The glide offset at time [t], over the same span as the opening. */
    fun slide(t: Double): Double = Ease.out.invoke(progress(t, OPEN_START, OPEN_END)) * OPEN_SLIDE
}
