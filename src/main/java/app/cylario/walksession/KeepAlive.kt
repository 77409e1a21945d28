/*
 * Tracks which named owners need the keep-alive service and starts or stops it accordingly. hold
 * registers an owner and issues a foreground-service start on every call. release stops the
 * service only when the set becomes empty. Both methods synchronize on the object, so the set and
 * the flag change together.
 */
package app.cylario.walksession

import android.content.Context
import android.content.Intent

import androidx.core.content.ContextCompat

/**
 * Reference-counted foreground-service keep-alive. Several owners can share the one
 * service; it is only stopped when the LAST owner releases, so ending one owner
 * doesn't kill another's feeds. Once any owner asks for location it stays requested
 * until all owners have released.
 */
object KeepAlive {
  private val owners = mutableSetOf<String>()

  @Volatile
  var wantsLocation = false
    private set

  /**
   * Returns true once the foreground service start was issued. On failure a new owner
   * is not registered.
   */
  @Synchronized
  fun hold(context: Context, owner: String, withLocation: Boolean): Boolean {
    val added = owners.add(owner)
    // The flag only turns on here, and release clears it when the last owner leaves. The service
    // reads it to choose its foreground types.
    wantsLocation = wantsLocation || withLocation
    val started = try {
      ContextCompat.startForegroundService(
        context,
        Intent(context, KeepAliveService::class.java)
      )
      true
    } catch (_: RuntimeException) {
      false
    }
    // Only an owner this call added is taken back; one that already held keeps its hold.
    if (!started && added) owners -= owner
    return started
  }

  @Synchronized
  fun release(context: Context, owner: String) {
    // Unknown or already-released owners are ignored, so a repeated release cannot stop the
    // service while others still hold it.
    if (!owners.remove(owner)) return
    if (owners.isNotEmpty()) return
    wantsLocation = false
    context.stopService(Intent(context, KeepAliveService::class.java))
  }
}
