/*
 * Hooks the showreel into the Expo app lifecycle: an activity listener presents it when the
 * activity's content is set, and a host handler dismisses it when the React instance throws.
 */
package app.cylario.ranshowreel

import android.app.Activity
import android.content.Context

import expo.modules.core.interfaces.Package
import expo.modules.core.interfaces.ReactActivityLifecycleListener
import expo.modules.core.interfaces.ReactNativeHostHandler

/**
 * Expo package that presents the showreel once the activity's content is set and closes it
 * when the React instance fails.
 */
class ShowreelPackage : Package {
    override fun createReactActivityLifecycleListeners(activityContext: Context) = listOf(
        object : ReactActivityLifecycleListener {
            override fun onContentChanged(activity: Activity) {
                // presentAtLaunch checks the switch and ignores repeat calls, so later content
                // changes add nothing.
                ShowreelOverlay.presentAtLaunch(activity)
            }
        },
    )

    override fun createReactNativeHostHandlers(context: Context) = listOf(
        object : ReactNativeHostHandler {
            override fun onReactInstanceException(useDeveloperSupport: Boolean, exception: Exception) {
                // Both parameters are ignored, and any instance failure closes the showreel.
                ShowreelOverlay.loadFailed()
            }
        },
    )
}
