/*
 * Accumulates walked distance from GPS fixes and passes a running total in meters to the callback
 * after each accepted fix. start resets the total and the previous fix, then subscribes to GPS
 * updates delivered on the main looper. stop unsubscribes. Fixes reporting accuracy worse than 30
 * m are skipped and never become the previous fix.
 */
package app.cylario.walksession

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper

/**
 * GPS distance feed. Sums an accuracy-filtered distance estimate.
 * Requires fine-location; without it [start] reports failure.
 */
class DistanceFeed(
  context: Context,
  private val onDistance: (Double) -> Unit
) : LocationListener {

  private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
  /**
   * Previous accepted fix. Each new fix adds its distance from this one, so the first fix after
   * start adds nothing.
   */
  private var last: Location? = null
  private var meters = 0.0

  /**
   * Returns true only when the GPS provider is enabled and updates were requested;
   * false when the provider is off or the location permission is missing.
   */
  @SuppressLint("MissingPermission")
  fun start(): Boolean {
    meters = 0.0
    last = null
    return try {
      // This early return is inside the try, so no updates are requested and start reports false.
      if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) return false
      manager.requestLocationUpdates(
        LocationManager.GPS_PROVIDER,
        UPDATE_MS,
        MIN_METERS,
        this,
        Looper.getMainLooper()
      )
      true
    } catch (_: SecurityException) {
      false
    }
  }

  fun stop() {
    manager.removeUpdates(this)
  }

  override fun onLocationChanged(location: Location) {
    // Drop poor fixes rather than trusting them.
    if (location.hasAccuracy() && location.accuracy > MAX_ACCURACY_METERS) return
    // A fix without an accuracy value passes the filter. For example, fixes 12 m apart raise
    // meters from 100.0 to 112.0. On the first fix last is null, so 0.0 is reported.
    last?.let { meters += it.distanceTo(location) }
    last = location
    onDistance(meters)
  }

  private companion object {
    const val UPDATE_MS = 1000L
    const val MIN_METERS = 1f
    const val MAX_ACCURACY_METERS = 30f
  }
}
