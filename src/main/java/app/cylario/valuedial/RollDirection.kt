/*
 * Tracks whether successive values climb or fall, and keeps its last answer through repeats.
 */
package app.cylario.valuedial

/**
 * Which way a rolling digit is climbing, judged from its successive values. Rising until a value
 * says otherwise.
 */
internal class RollDirection {
  /** The last value seen, so a repeated value changes nothing. */
  private var value = Double.NaN

  /** The verdict so far, held while the value stays put. */
  private var up = true

  fun rising(next: Double): Boolean {
    // The first value or a repeat keeps the verdict; going from 5 to 3 turns it to falling.
    if (!value.isNaN() && next != value) up = next > value
    value = next
    return up
  }
}
