/*
 * Stand-in for Expo's runtime (Expo and React Native's runtime can't run here): the context a module
 * and its views are given. The host that plays the JavaScript side builds it and receives every event.
 */
package expo.modules.kotlin

import android.app.Activity
import android.content.Context
import expo.modules.interfaces.permissions.Permissions

class AppContext(
  val reactContext: Context?,
  val currentActivity: Activity?,
  val permissions: Permissions?,
  /** Hands an event to the JavaScript side: the module or view that sent it, its name, its body. */
  val emit: (source: Any, name: String, body: Any?) -> Unit,
)
