/*
 * Runs one walk's step and distance feeds, folding each feed callback into the stored metrics
 * through publish and handing the merged payload to onMetrics. stop sets the flag under the lock
 * before shutting the feeds down, so callbacks that race with shutdown are dropped. finish calls
 * stop and then reads the totals.
 */
package app.cylario.walksession

import android.content.Context

/**
 * One live walking session: the step sensor plus, when asked for, the distance
 * feed. [begin] starts them; [finish] stops both and reports totals.
 *
 * Metric updates and the stopped flag are guarded by one lock, so no update is
 * published once the runner has stopped.
 */
class WalkRunner(
  context: Context,
  val generation: String,
  private val onMetrics: (Map<String, Any?>) -> Unit,
) {
  private val lock = Any()
  private var metrics = WalkMetrics()
  private var stopped = false
  // Session start, read back by `finish()` for the duration.
  private val startedAtMs = System.currentTimeMillis()

  private val steps = StepFeed(context) { total ->
    publish(WalkMetrics(steps = total))
  }

  // Only started when `begin` is asked for location.
  private val distance = DistanceFeed(context) { meters ->
    publish(WalkMetrics(distanceMeters = meters))
  }

  val canCountSteps: Boolean get() = steps.isAvailable()

  /**
   * Begin sensing. [withLocation] starts the distance feed too. Returns whether
   * step sensing started.
   */
  fun begin(withLocation: Boolean): Boolean {
    val counting = steps.start()
    if (withLocation) distance.start()
    return counting
  }

  /** Stop sensing and report the final totals, including whole-session duration. */
  fun finish(): Map<String, Any?> {
    stop()
    // Measured after stop, so feed shutdown time is included; for example, 95,500 ms elapsed gives
    // 95.5 seconds.
    val durationSeconds = (System.currentTimeMillis() - startedAtMs) / 1000.0
    return synchronized(lock) {
      metrics.payload() + ("durationSeconds" to durationSeconds)
    }
  }

  fun stop() {
    synchronized(lock) {
      // A repeated stop returns here, so each feed is stopped at most once per runner.
      if (stopped) return
      stopped = true
    }
    steps.stop()
    distance.stop()
  }

  private fun publish(update: WalkMetrics) {
    val payload = synchronized(lock) {
      if (stopped) return
      metrics = metrics.mergedLive(update)
      metrics.payload()
    }
    onMetrics(payload)
  }
}
