/*
 * Holds the latest live walk readings, any of which may be null, and converts them to a map keyed
 * by field name. mergedLive folds a new sample into the current readings.
 */
package app.cylario.walksession

data class WalkMetrics(
  val distanceMeters: Double? = null,
  val energyKilocalories: Double? = null,
  val steps: Double? = null,
  val heartRateBpm: Double? = null
) {
  fun payload(): Map<String, Any?> = mapOf(
    "distanceMeters" to distanceMeters,
    "energyKilocalories" to energyKilocalories,
    "steps" to steps,
    "heartRateBpm" to heartRateBpm
  )

  /**
   * Heart rate is not cumulative, so any positive finite reading replaces the old one; for
   * example, 98 replaces 110.
   */
  fun mergedLive(other: WalkMetrics): WalkMetrics = WalkMetrics(
    distanceMeters = monotonic(distanceMeters, other.distanceMeters),
    energyKilocalories = monotonic(energyKilocalories, other.energyKilocalories),
    steps = monotonic(steps, other.steps),
    heartRateBpm = other.heartRateBpm?.takeIf { it.isFinite() && it > 0 } ?: heartRateBpm
  )

  /**
   * Keeps cumulative values from going backwards. Invalid incoming keeps current, and invalid
   * current takes incoming. Otherwise the larger value wins; for example, current 120.0 and
   * incoming 95.0 stays 120.0.
   */
  private fun monotonic(current: Double?, incoming: Double?): Double? {
    if (incoming == null || !incoming.isFinite() || incoming < 0) return current
    return if (current == null || !current.isFinite() || current < 0) {
      incoming
    } else {
      maxOf(current, incoming)
    }
  }
}
