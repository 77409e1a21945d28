/*
 * Holds the pulse-level curve as a top-level function.
 */
package app.cylario.ranshowreel

/// The pulse level at time `t`: 1.0 plus a decaying bump for every beat already passed.
fun pulseBeat(t: Double): Double {
    var pulse = 1.0
    // One extra beat at 0.94 joins the score's beats. A bump adds 1.3 at its beat and about 0.48
    // when 0.10 later.
    for (b in PulseScore.BEATS + PulseScore.RISE) {
        if (t >= b) pulse += kotlin.math.exp(-(t - b) / 0.10) * 1.3
    }
    return pulse
}
