/*
 * One frame's orientation of the coin: MedallionMotion.step returns it and CoinPainter draws it.
 */
package app.cylario.medallionnative

/**
 * Yaw and pitch in radians; [animating] is true during the intro spin and while the coin is held.
 */
internal data class MedallionPose(
  val yaw: Float,
  val pitch: Float,
  val animating: Boolean
)
