/*
 * Reel-clock instants and durations read by the swarm and light code. FLASH_LENGTH, STAR_BLOOM and
 * TWINKLE_LENGTH are added to start times, and DRAG is the time constant of the outward spread.
 */
package app.cylario.ranshowreel

/** The keyframes of the swarm reel, as times on the reel's clock. */
object SwarmScore {
    const val FLASH_LENGTH = 0.32
    const val WAVE_FROM = 0.98
    const val WAVE_TO = 1.30
    const val LOCK = 1.34
    const val FUSED = 1.47
    const val BIG_STAR = 1.44
    const val SMALL_STAR = 1.52
    const val STAR_BLOOM = 0.14
    const val TWINKLE_LENGTH = 0.30
    const val STILL = 1.68

    const val BURST = 0.12
    const val DRAG = 0.07
    const val TIGHTEN_FROM = 0.22
    const val TIGHTEN_TO = 0.90
    const val SPIN_FROM = 0.24
    const val SPIN_PEAK = 0.70
    const val SPIN_RATE = 10.0

    const val MELT_FROM = 0.20
    const val MELT_TO = 0.42
}
