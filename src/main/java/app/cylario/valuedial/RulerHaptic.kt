/*
 * Names the three haptic cues the ruler can fire.
 */
package app.cylario.valuedial

internal enum class RulerHaptic {
  Open,
  Grab,
  Tick,
}
