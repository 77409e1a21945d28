/*
 * Acts as the JavaScript side's hook into native key presses. While attached it registers a
 * listener with the dispatcher. That listener checks each key-down against the shortcuts parsed
 * from the prop. On a match it sends the shortcut id to JavaScript and consumes the key.
 */
package app.cylario.devkeycommand

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log

import expo.modules.kotlin.AppContext
import expo.modules.kotlin.viewevent.EventDispatcher
import expo.modules.kotlin.views.ExpoView

import org.json.JSONArray

/**
 * Neither focusable nor clickable by design — it exists only to attach to
 * the window and offer key events to the dispatcher.
 */
@SuppressLint("ViewConstructor")
class DevKeyCommandView(
  context: Context,
  appContext: AppContext
) : ExpoView(context, appContext) {
  private val onKeyCommand by EventDispatcher<Map<String, String>>()

  private var registered: List<DevShortcut> = emptyList()

  /**
   * Kept as one instance in a field, so remove receives the same object that add registered.
   */
  private val listener = DevKeyCommandDispatcher.Listener { event ->
    val command = registered.firstOrNull { it.matches(event) } ?: return@Listener false
    onKeyCommand(mapOf("id" to command.id))
    true
  }

  init {
    isFocusable = false
    isClickable = false
  }

  fun setShortcuts(json: String) {
    registered = try {
      DevShortcut.parseAll(JSONArray(json))
    } catch (e: Exception) {
      // Malformed: keep the previous registrations rather than throwing.
      Log.w("DevKeyCommand", "could not decode the shortcuts: $e")
      // Returning here skips the assignment, so the old list stays in effect.
      return
    }
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // If there is no current activity, the listener is still added but no window is wrapped.
    DevKeyCommandDispatcher.add(appContext.currentActivity, listener)
  }

  override fun onDetachedFromWindow() {
    DevKeyCommandDispatcher.remove(listener)
    super.onDetachedFromWindow()
  }
}
