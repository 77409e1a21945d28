/*
 * Fixed times in seconds and positions in drawing units that PulseLine and PulseTrace read to
 * shape and time the pulse.
 */
package app.cylario.ranshowreel

/** Timing (seconds) and layout constants of the pulse animation. */
object PulseScore {
    const val BASELINE = 36.63
    const val BIG_STAR = 1.48
    const val CLOSED = 1.44
    const val FILLED = 1.55
    const val FLARE_END = 1.7
    const val GLINT_LENGTH = 0.34
    const val RISE = 0.94
    const val SMALL_STAR = 1.56
    const val STAR_GROW = 0.14
    const val STILL = 1.72
    const val SWEEP_FROM = 188.0
    const val TAIL = 150.0
    const val TRACE_TAIL = 0.4
    const val WRITING_SWING = 0.3

    /**
     * Beat times in seconds during the rise.
     */
    val BEATS: List<Double> = listOf(0.28, 0.61)
}
