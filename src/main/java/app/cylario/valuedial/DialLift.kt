/*
 * Process-wide Compose state for a drag: hold, then any number of moves, then release. Readers
 * recompose on change, and only these methods write.
 */
package app.cylario.valuedial

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Whether the dial is held and how far it has travelled, kept as snapshot state for its surroundings to follow. */
internal object DialLift {

  var holding by mutableStateOf(false)
    private set

  var travel by mutableStateOf(0f)
    private set

  /** Starts a hold from no travel. */
  fun hold() {
    travel = 0f
    holding = true
  }

  /** Updates the travel while held. */
  fun move(value: Float) {
    travel = value
  }

  /** Ends the hold at its final travel. */
  fun release(value: Float) {
    travel = value
    // Travel is kept after release, so readers still see the final distance.
    holding = false
  }
}
