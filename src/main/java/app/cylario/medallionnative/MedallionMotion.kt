/*
 * Keeps the coin's yaw and pitch across frames. grab, drag and release take pointer input, and
 * step runs once per frame to advance the intro spin, coasting or settle ease and return a
 * MedallionPose. Velocity and the ease rates are per step, so their speed depends on how often
 * step is called.
 */
package app.cylario.medallionnative

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * Rotation state of the coin.
 *
 * Grabbing the coin stops every settle animation; releasing continues with
 * clamped flick velocity; at rest the yaw eases to the nearest half turn, or to
 * the nearest full turn after a long drag.
 */
internal class MedallionMotion {
  private var yaw = 0f
  private var pitch = 0f
  private var velocity = 0f
  /**
   * Sums the absolute yaw dragged since the last grab, settle or intro end; chooseFace uses it to
   * pick half or full turns.
   */
  private var travel = 0f
  private var dragging = false
  /**
   * Only grab sets this, and only the intro's end and reset clear it, so coasting settles only
   * after the user has touched the coin.
   */
  private var touched = false
  private var settleTo: Float? = null
  private var introStartedAt: Double? = null

  fun enter(now: Double) {
    reset()
    introStartedAt = now
  }

  fun rest() = reset()

  fun grab() {
    dragging = true
    touched = true
    settleTo = null
    introStartedAt = null
    velocity = 0f
    travel = 0f
  }

  fun drag(dx: Float, dy: Float, dt: Double) {
    if (!dragging) return
    val yawDelta = dx * DRAG_YAW_PER_POINT
    yaw += yawDelta
    travel += abs(yawDelta)
    pitch = clamp(pitch + dy * DRAG_PITCH_PER_POINT, PITCH_MAX)
    // Scales this move's yaw to radians per 16 ms step, treating dt under 8 ms as 8 ms. For
    // example, dx 10 and dt 0.016 give 0.12.
    velocity = yawDelta * (0.016 / max(0.008, dt)).toFloat()
  }

  fun release() {
    if (!dragging) return
    dragging = false
    velocity = clamp(velocity, MAX_RELEASE_SPEED)
    if (abs(velocity) < SETTLE_SPEED) {
      velocity = 0f
      settleTo = chooseFace()
    }
  }

  fun step(now: Double): MedallionPose {
    if (!dragging) {
      if (introStartedAt != null) {
        val t = ((now - introStartedAt!!) / INTRO_SECONDS).toFloat().coerceAtMost(1f)
        // The sine makes the wobble zero at t = 0, and the (1 − t) factor makes it zero at t = 1,
        // so the spin ends on exactly INTRO_TURNS.
        val wobble =
          INTRO_WOBBLE * sin(INTRO_RINGS * TAU * t) *
            exp(-INTRO_DECAY * t) *
            (1f - t)
        yaw = INTRO_TURNS * TAU * easeOutQuart(t) + wobble
        if (t >= 1f) {
          yaw = INTRO_TURNS * TAU
          introStartedAt = null
          velocity = 0f
          travel = 0f
          touched = false
        }
      } else if (settleTo != null) {
        // Closes 5.5% of the remaining gap each step and snaps once the gap is under 0.0009 rad.
        yaw += (settleTo!! - yaw) * SETTLE_EASE
        if (abs(settleTo!! - yaw) < 0.0009f) {
          yaw = settleTo!!
          settleTo = null
          travel = 0f
        }
      } else {
        yaw += velocity
        // From MAX_RELEASE_SPEED 0.34, about 115 steps pass before velocity falls below
        // SETTLE_SPEED.
        velocity *= FRICTION
        if (touched && abs(velocity) < SETTLE_SPEED) {
          velocity = 0f
          settleTo = chooseFace()
        }
      }
      // Pitch returns 7.5% of the way toward level on each step while the coin is not held.
      pitch += (0f - pitch) * PITCH_SPRING
    }
    return MedallionPose(yaw, pitch, introStartedAt != null || dragging)
  }

  private fun reset() {
    yaw = 0f
    pitch = 0f
    velocity = 0f
    travel = 0f
    touched = false
    settleTo = null
    introStartedAt = null
  }

  private fun chooseFace(): Float {
    val face = if (travel >= FLICK_TRAVEL) TAU else PI.toFloat()
    // With short travel, yaw 4.0 gives 4.0/π ≈ 1.27, which rounds to π. With long travel, 4.0/2π ≈
    // 0.64, which rounds to 2π.
    return (yaw / face).roundToInt() * face
  }

  private fun clamp(value: Float, limit: Float) = max(-limit, min(limit, value))
  private fun easeOutQuart(t: Float) = 1f - (1f - t).toDouble().pow(4).toFloat()

  private companion object {
    const val INTRO_SECONDS = 1.5
    const val INTRO_TURNS = 2f
    const val INTRO_RINGS = 2.3f
    const val INTRO_WOBBLE = 0.5f
    const val INTRO_DECAY = 2.2f
    const val DRAG_YAW_PER_POINT = 0.012f
    const val DRAG_PITCH_PER_POINT = 0.006f
    const val PITCH_MAX = 0.32f
    const val PITCH_SPRING = 0.075f
    const val MAX_RELEASE_SPEED = 0.34f
    const val FRICTION = 0.962f
    const val SETTLE_SPEED = 0.004f
    const val SETTLE_EASE = 0.055f
    const val FLICK_TRAVEL = 5.6548667f
    const val TAU = 6.2831855f
  }
}
