/*
 * Lets any number of listeners see key presses before the app does, by wrapping each window's
 * callback once. Listeners are kept in a set that iterates in the order they were added, so the
 * first one to return true consumes the key and later ones are never asked. Views call add when
 * they attach and remove when they detach.
 */
package app.cylario.devkeycommand

import android.app.Activity
import android.view.KeyEvent
import android.view.Window

import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Decides which view claims a handled key (first-added wins), installed
 * once per window via a wrapping [Window.Callback].
 */
object DevKeyCommandDispatcher {
  fun interface Listener {
    /** Returns true when the key was handled and must not reach the app. */
    fun onKey(event: KeyEvent): Boolean
  }

  private val listeners = CopyOnWriteArraySet<Listener>()
  /**
   * Weak keys let a discarded window be collected, and add returning false stops a window from
   * being wrapped a second time.
   */
  private val wrapped: MutableSet<Window> = Collections.newSetFromMap(WeakHashMap())

  /** Idempotent: the same view re-adding (reattach) is a no-op. */
  fun add(activity: Activity?, listener: Listener) {
    listeners.add(listener)
    activity?.window?.let { window ->
      if (wrapped.add(window)) {
        // Interceptor delegates every other callback method to the callback it replaced.
        window.callback = Interceptor(window.callback)
      }
    }
  }

  fun remove(listener: Listener) {
    listeners.remove(listener)
  }

  /**
   * Offers key-down events to module listeners before the host root view
   * sees them; everything else is delegated untouched.
   */
  private class Interceptor(
    private val base: Window.Callback
  ) : Window.Callback by base {
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
      // Only the first key-down is offered; auto-repeats and key-ups always go straight to the
      // app.
      if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
        for (listener in listeners) {
          if (listener.onKey(event)) return true
        }
      }
      return base.dispatchKeyEvent(event)
    }
  }
}
