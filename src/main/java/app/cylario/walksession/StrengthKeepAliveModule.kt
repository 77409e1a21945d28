/*
 * Exposes the keep-alive to JavaScript as the StrengthKeepAlive module, registering under the
 * fixed owner name "strength". start resolves false when WalkRegistry.holdsRunner() is true or
 * when activity recognition is missing. Otherwise it resolves with the result of KeepAlive.hold,
 * without location. end and module teardown both release the same owner, and a repeated release is
 * ignored.
 */
package app.cylario.walksession

import android.content.Context

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

/**
 * Keeps the process alive while the strength workout is recording in the background.
 * JS calls `start` when a workout begins and `end` when it ends. This module owns no
 * sensor feeds of its own. Ownership rides a shared refcount, so another keep-alive
 * owner is never killed by this workout ending and vice versa.
 */
class StrengthKeepAliveModule : Module() {

  /**
   * The context is resolved on each access and throws once the React context is no longer
   * available.
   */
  private val context: Context
    get() = appContext.reactContext ?: throw IllegalArgumentException("React context is gone")

  override fun definition() = ModuleDefinition {
    Name("StrengthKeepAlive")

    // Always available.
    Function("isSupported") { true }

    AsyncFunction("start") {
      // Don't take the keep-alive while a walk runner is held.
      if (WalkRegistry.holdsRunner()) {
        false
      } else if (!WalkPermissions.hasActivityRecognition(appContext)) {
        false
      } else {
        // Report only whether the keep-alive is up; no location is needed.
        KeepAlive.hold(context, OWNER, withLocation = false)
      }
    }

    AsyncFunction("end") {
      KeepAlive.release(context, OWNER)
    }

    // Release on module teardown so the foreground notification goes away.
    OnDestroy { KeepAlive.release(context, OWNER) }
  }

  companion object {
    const val OWNER = "strength"
  }
}
