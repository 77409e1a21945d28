/*
 * Holds fixed geometry for the rail's closed and open segments, the gaps between them, and the
 * stiffness and damping of its expansion and stretch springs.
 */
package app.cylario.focussetrail

/**
 * Inspectable geometry constants for the set rail.
 */
object FocusSetRailStyle {
  const val CLOSED_WIDTH = 30f
  const val CLOSED_HEIGHT = 6f
  const val OPEN_WIDTH = 44f
  const val OPEN_HEIGHT = 44f
  const val GAP = 6f
  const val GROUP_GAP = 12f

  /** Spring parameters for expansion/resize and for stretching. */
  const val EXPANSION_STIFFNESS = 260f
  const val EXPANSION_DAMPING = 0.93f
  const val STRETCH_STIFFNESS = 240f
  const val STRETCH_DAMPING = 0.90f
  const val CURRENT_TINT = 0.34f
}
