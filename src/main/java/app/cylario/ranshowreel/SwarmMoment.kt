/*
 * Computes, once per instant, the eased tighten and melt fractions and the spin that every
 * particle reads.
 */
package app.cylario.ranshowreel

/** The swarm's shared values at one instant t. */
class SwarmMoment(val t: Double) {
    val tighten: Double = Ease.inOut(progress(t, SwarmScore.TIGHTEN_FROM, SwarmScore.TIGHTEN_TO))
    val melt: Double = Ease.inOut(progress(t, SwarmScore.MELT_FROM, SwarmScore.MELT_TO))
    val spun: Double = SwarmField.spin(t)
}
