/*
 * Converts hex color strings into Compose colors for the day pager.
 */
package app.cylario.programdaypager

import androidx.compose.ui.graphics.Color

/**
 * Small pure helpers shared by the native day-pager view.
 */

/** Parses `#RRGGBB` / `#RRGGBBAA`, falling back when the value is empty or malformed. */
internal fun dayColor(hex: String, fallback: Color): Color {
  val s = hex.trim().removePrefix("#")
  // Non-hex digits return the fallback here, before any length check.
  val v = s.toLongOrNull(16) ?: return fallback
  return when (s.length) {
    // Six digits get full opacity, e.g. 336699 becomes 0xFF336699.
    6 -> Color((0xFF000000L or v).toInt())
    // Moves the trailing alpha byte to the front (RRGGBBAA -> AARRGGBB).
    8 -> Color(((v and 0xFF) shl 24 or (v shr 8)).toInt())
    else -> fallback
  }
}
