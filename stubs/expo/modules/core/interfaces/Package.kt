/*
 * Stand-in for Expo's runtime: a package the app's autolinking creates, with the listeners it hands
 * to the app's activity and to the React Native host.
 */
package expo.modules.core.interfaces

import android.app.Activity
import android.content.Context

interface ReactActivityLifecycleListener {
  fun onContentChanged(activity: Activity) {}
}

interface ReactNativeHostHandler {
  fun onReactInstanceException(useDeveloperSupport: Boolean, exception: Exception) {}
}

interface Package {
  fun createReactActivityLifecycleListeners(activityContext: Context): List<ReactActivityLifecycleListener> =
    emptyList()

  fun createReactNativeHostHandlers(context: Context): List<ReactNativeHostHandler> = emptyList()
}
