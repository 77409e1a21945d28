/*
 * Checks and requests the activity-recognition and fine-location permissions through the Expo
 * AppContext permissions service. has returns false when that service is absent. ask requests only
 * the permissions not yet granted, then reports the resulting state of both through onDone.
 */
package app.cylario.walksession

import android.Manifest
import android.os.Build

import expo.modules.interfaces.permissions.PermissionsResponseListener
import expo.modules.kotlin.AppContext

/**
 * Runtime permission checks and prompts for activity recognition and fine location.
 */
object WalkPermissions {
  const val ACTIVITY_RECOGNITION = Manifest.permission.ACTIVITY_RECOGNITION
  const val FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION

  /** Activity recognition is a runtime permission only from Android 10 on. */
  fun hasActivityRecognition(appContext: AppContext): Boolean =
    Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
      has(appContext, ACTIVITY_RECOGNITION)

  fun has(appContext: AppContext, permission: String): Boolean {
    val service = appContext.permissions ?: return false
    return service.hasGrantedPermissions(permission)
  }

  /**
   * Requests whichever of activity recognition and fine location are not yet held,
   * then reports grant state per requirement.
   */
  fun ask(
    appContext: AppContext,
    onDone: (steps: Boolean, location: Boolean) -> Unit
  ) {
    val service = appContext.permissions
    // For example, with activity recognition held but location not, only fine location is
    // requested. If both are held, no prompt appears and onDone runs at once.
    val required = listOf(ACTIVITY_RECOGNITION, FINE_LOCATION).filter { !has(appContext, it) }
    val complete = { notifyDone(onDone, appContext) }
    // A missing service also calls onDone at once. Both flags then come back false, except
    // activity recognition below Android 10, which reports true.
    if (service == null || required.isEmpty()) {
      complete()
      return
    }
    val listener = PermissionsResponseListener { complete() }
    service.askForPermissions(listener, *required.toTypedArray())
  }

  // Re-reads final state rather than trusting the raw responses list, so grants are
  // detected uniformly regardless of which dialogs actually fired.
  private fun notifyDone(
    onDone: (Boolean, Boolean) -> Unit,
    appContext: AppContext
  ) {
    onDone(hasActivityRecognition(appContext), has(appContext, FINE_LOCATION))
  }
}
