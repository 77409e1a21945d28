/*
 * Holds a hit's time, a camera value and an optional tap kind.
 */
package app.cylario.ranshowreel

class ShowreelHit(
    val at: Double,
    val camera: Double,
    /** The tap felt as this hit lands; null for a hit without one. */
    val tap: Tap?,
) {
    enum class Tap { SOFT, RIGID, LIGHT }
}
