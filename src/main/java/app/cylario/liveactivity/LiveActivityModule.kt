/*
 * Exposes an Expo module named LiveActivity for driving ongoing notifications from JavaScript.
 * Rest calls parse a map into a RestState stamped with the current time and pass it to a lazily
 * built RestController. Walk calls parse a WalkState and post or cancel notification 7102
 * directly, using its active key to choose between start and update.
 */
package app.cylario.liveactivity

import android.content.Context
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class LiveActivityModule : Module() {
  // Built from the applicationContext rather than the React context.
  private val rest by lazy { RestController(context.applicationContext) }

  /**
   * Throws when the React context is gone, so every function that reads it fails instead of
   * running.
   */
  private val context: Context
    get() = requireNotNull(appContext.reactContext) { "React context is gone" }

  override fun definition() = ModuleDefinition {
    Name("LiveActivity")

    Function("isSupported") { LiveActivityNotifier.isEnabled(context) }

    // A state that fails to parse is ignored.
    AsyncFunction("start") { state: Map<String, Any?> ->
      RestState.parse(state, System.currentTimeMillis())?.let { rest.start(it) }
    }
    // Returns false when the state fails to parse.
    AsyncFunction("update") { state: Map<String, Any?> ->
      RestState.parse(state, System.currentTimeMillis())?.let { rest.update(it) } ?: false
    }
    AsyncFunction("end") { rest.end() }
    // Makes the same call as end.
    AsyncFunction("endOrphans") { rest.end() }

    // Ongoing walk: start posts only when this walk is not the active one,
    // update posts only when it is.
    AsyncFunction("startWalk") { state: Map<String, Any?> ->
      WalkState.parse(state)?.let { walk ->
        if (LiveActivityNotifier.activeKey(context, LiveActivityNotifier.WALK_ID) != walk.walkId) {
          // A repeated startWalk with the same walkId posts nothing.
          LiveActivityNotifier.post(context, LiveActivityNotifier.WALK_ID, WalkNotification.build(context, walk))
        }
      }
    }
    AsyncFunction("updateWalk") { state: Map<String, Any?> ->
      WalkState.parse(state)?.let { walk ->
        if (LiveActivityNotifier.activeKey(context, LiveActivityNotifier.WALK_ID) == walk.walkId) {
          LiveActivityNotifier.post(context, LiveActivityNotifier.WALK_ID, WalkNotification.build(context, walk))
        }
      }
    }
    // Cancels whichever walk is active.
    AsyncFunction("endWalk") { LiveActivityNotifier.cancel(context, LiveActivityNotifier.WALK_ID) }
  }
}
