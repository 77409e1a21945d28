/*
 * Turns coin-space points into screen pixels by rotating by yaw, then pitch, then dividing for
 * perspective. Each call to `to` overwrites sx, sy and depth, so read them before projecting the
 * next point. direction and toCoin apply only the rotation and its inverse.
 */
package app.cylario.medallionnative

import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.tan

/**
 * Projects coin-space metres into device pixels.
 *
 * The coin is rotated by yaw about the vertical axis, then by pitch about the
 * horizontal axis, and seen through a perspective camera at [CAMERA_Z].
 */
internal class CoinProjector(
  yaw: Float,
  pitch: Float,
  private val centreX: Float,
  private val centreY: Float,
  height: Float
) {
  /**
   * The sines and cosines are fixed at construction, so a new yaw or pitch needs a new projector.
   */
  private val cosY = cos(yaw)
  private val sinY = sin(yaw)
  private val cosX = cos(pitch)
  private val sinX = sin(pitch)

  /** Focal length that keeps the same vertical field-of-view on every phone. */
  private val focal = (height / 2f) / tan(Math.toRadians((FIELD_OF_VIEW / 2f).toDouble())).toFloat()

  var sx = 0f
    private set
  var sy = 0f
    private set
  var depth = 0f
    private set

  /** Projects a coin-space point; the result is read from [sx], [sy] and [depth]. */
  fun to(x: Float, y: Float, z: Float) {
    val rx = x * cosY + z * sinY
    val rz1 = -x * sinY + z * cosY
    val ry = y * cosX - rz1 * sinX
    val rz = y * sinX + rz1 * cosX
    // The camera looks toward negative z from CAMERA_Z, so nearer points get a larger scale.
    val scale = focal / (CAMERA_Z - rz)
    sx = centreX + rx * scale
    sy = centreY - ry * scale
    depth = rz
  }

  /**
   * With a 1000 px height, focal is 500 / tan 13° ≈ 2166, or about 7220 px per metre at depth 0.
   */
  fun pixelsPerMetre(depthZ: Float): Float = focal / (CAMERA_Z - depthZ)

  fun direction(x: Float, y: Float, z: Float): FloatArray {
    val rx = x * cosY + z * sinY
    val rz1 = -x * sinY + z * cosY
    return floatArrayOf(
      rx,
      y * cosX - rz1 * sinX,
      y * sinX + rz1 * cosX
    )
  }

  /** Rotates a view-space vector back into coin space (inverse of [direction]). */
  fun toCoin(x: Float, y: Float, z: Float): FloatArray {
    val ay = y * cosX + z * sinX
    val az = -y * sinX + z * cosX
    return floatArrayOf(
      x * cosY - az * sinY,
      ay,
      x * sinY + az * cosY
    )
  }

  /**
   * This is the z of the rotated front normal (0, 0, 1): yaw 0 gives 1, and yaw π gives −1.
   */
  val frontVisible: Boolean
    get() = cosY * cosX > 0f

  companion object {
    const val CAMERA_Z = 0.30f
    const val FIELD_OF_VIEW = 26f
  }
}
