/*
 * Holds one pager's page, scope and touch flags in Compose snapshot state, so readers recompose
 * when a value changes. Outside code can only change them through move, began, released and
 * settled. A gesture is expected to call began, then released, then settled: settled clears follow
 * only after released has dropped touching.
 */
package app.cylario.focussetrail

import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableStateOf

/**
 * Snapshot state of one pager: its fractional page, the scope the pages belong to, and whether a
 * touch is in progress or still being followed.
 */
class FocusPagerChannel private constructor() {
  private val pageState = mutableDoubleStateOf(0.0)
  private val scopeState = mutableStateOf("")
  private val touchingState = mutableStateOf(false)
  private val followState = mutableStateOf(false)

  var page: Double
    get() = pageState.doubleValue
    private set(value) {
      pageState.doubleValue = value
    }

  var scope: String
    get() = scopeState.value
    private set(value) {
      scopeState.value = value
    }

  var touching: Boolean
    get() = touchingState.value
    private set(value) {
      touchingState.value = value
    }

  /** Raised when a touch begins and cleared once the pager settles with no touch active. */
  var follow: Boolean
    get() = followState.value
    private set(value) {
      followState.value = value
    }

  /** Writes only values that changed; page moves of 0.0005 or less are ignored. */
  fun move(to: Double, scope: String) {
    if (this.scope != scope) this.scope = scope
    // For example, a move from 2.0 to 2.0004 is skipped, while a move to 2.001 is written, so tiny
    // jitter causes no state write.
    if (Math.abs(page - to) > 0.0005) page = to
  }

  fun began() {
    touching = true
    follow = true
  }

  fun released() {
    touching = false
  }

  fun settled() {
    // A settle that arrives while a finger is still down leaves follow raised until a later settle
    // after release.
    if (!touching) {
      follow = false
    }
  }

  /**
   * The private constructor means these two shared instances are the only channels.
   */
  companion object {
    /** The exercise rail. */
    val exercise = FocusPagerChannel()

    /** The set rail. */
    val set = FocusPagerChannel()
  }
}
