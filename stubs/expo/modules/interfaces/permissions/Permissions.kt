/*
 * Stand-in for Expo's runtime: the permissions service. It answers from the real grant state of the
 * Android context; with no dialog to show, a request is answered with that state as it stands.
 */
package expo.modules.interfaces.permissions

import android.content.Context
import android.content.pm.PackageManager

fun interface PermissionsResponseListener {
  /** Each asked permission with whether it is granted. */
  fun onResult(result: Map<String, Boolean>)
}

interface Permissions {
  fun hasGrantedPermissions(vararg permissions: String): Boolean

  fun askForPermissions(responseListener: PermissionsResponseListener, vararg permissions: String)
}

class ContextPermissions(private val context: Context) : Permissions {
  override fun hasGrantedPermissions(vararg permissions: String) = permissions.all {
    context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED
  }

  override fun askForPermissions(responseListener: PermissionsResponseListener, vararg permissions: String) {
    responseListener.onResult(permissions.associateWith { hasGrantedPermissions(it) })
  }
}
