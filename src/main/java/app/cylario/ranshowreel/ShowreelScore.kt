/*
 * Holds the showreel's timing and camera constants as compile-time values for other code to read.
 */
package app.cylario.ranshowreel

/// Timing and camera constants shared by the showreel.
object ShowreelScore {
    const val LENGTH = 2.0

    const val LIGHTS_DOWN = 0.3

    const val FLOODING = 0.3

    const val CAMERA_FROM = 1.1

    const val CAMERA_LEVEL = 1.6

    /// -2°, in radians.
    const val CAMERA_TILT = -0.03490658503988659

    const val EXIT_LENGTH = 0.42

    const val EXIT_GROUND_HOLD = 0.34

    const val EXIT_BREATH = 0.18
}
