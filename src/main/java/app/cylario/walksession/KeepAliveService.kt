/*
 * Runs a foreground service that shows a silent, minimal-priority notification and does no other
 * work. Each start command, issued by every KeepAlive.hold, re-enters the foreground with types
 * computed from current permissions and KeepAlive.wantsLocation. This lets a later hold that asks
 * for location add the location type. If the foreground start throws, the service stops itself.
 */
package app.cylario.walksession

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat

/**
 * Minimal foreground service whose sole job is keeping the process alive while the
 * app is backgrounded, so the step/distance sensor listeners keep feeding.
 * Holds a silent minimal-importance notification (required by the OS for any foreground
 * service); does no work of its own. Lifecycle is managed by [KeepAlive]'s
 * reference count rather than an in-band action, so overlapping owners can't stop
 * each other's keep-alive.
 */
class KeepAliveService : Service() {

  /**
   * Binding is not supported; the service is only ever started.
   */
  override fun onBind(intent: Intent?): IBinder? = null

  // START_NOT_STICKY: if the process dies the owner is gone too, so there's
  // nothing meaningful to resurrect on the owner's behalf.
  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    // Declare the foreground-service types on every start, from the current state.
    startAsForeground()
    return START_NOT_STICKY
  }

  /**
   * Goes foreground with the currently applicable service types; stops the service
   * when the OS refuses the foreground start.
   */
  private fun startAsForeground() {
    // Arm the location type only when the keep-alive actually depends on GPS and
    // the permission is held; the health type only when granted.
    var types = 0
    // Types are set only on Android 10 and above; below that the mask stays 0. For example, with
    // both permissions granted and wantsLocation true, types is HEALTH or LOCATION. With neither
    // permission granted, types stays 0.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      if (granted(Manifest.permission.ACTIVITY_RECOGNITION)) {
        types = types or ServiceInfo.FOREGROUND_SERVICE_TYPE_HEALTH
      }
      if (KeepAlive.wantsLocation && granted(Manifest.permission.ACCESS_FINE_LOCATION)) {
        types = types or ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION
      }
    }
    try {
      // ServiceCompat ignores the type mask before Android 10.
      ServiceCompat.startForeground(this, NOTIFICATION_ID, notification(), types)
    } catch (_: RuntimeException) {
      // Stopping here does not touch KeepAlive's owner set. hold has already returned true once
      // the start was issued, so its owners remain registered.
      stopSelf()
    }
  }

  private fun granted(permission: String): Boolean =
    ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

  private fun notification(): Notification {
    val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
    // The channel is created only on the first call; later calls reuse it.
    if (manager.getNotificationChannel(CHANNEL_ID) == null) {
      manager.createNotificationChannel(
        NotificationChannel(
          CHANNEL_ID,
          "מעקב אימון",
          NotificationManager.IMPORTANCE_MIN
        )
      )
    }
    return NotificationCompat.Builder(this, CHANNEL_ID)
      .setSmallIcon(R.drawable.ic_walk_session)
      .setContentTitle("האימון פעיל")
      .setOngoing(true)
      .setSilent(true)
      .setPriority(NotificationCompat.PRIORITY_MIN)
      .build()
  }

  private companion object {
    const val CHANNEL_ID = "cylario_keep_alive"
    const val NOTIFICATION_ID = 7103
  }
}
