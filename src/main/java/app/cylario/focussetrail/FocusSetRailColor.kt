/*
 * Reads the rail's colour props: "#RRGGBB" or "#RRGGBBAA"; anything else gives null, so the caller's
 * default stands.
 */
package app.cylario.focussetrail

import androidx.compose.ui.graphics.Color

fun parseRailColor(hex: String?): Color? {
  val digits = hex?.removePrefix("#")?.takeIf { hex.startsWith("#") && (it.length == 6 || it.length == 8) }
    ?.takeIf { it.all { c -> c in '0'..'9' || c.lowercaseChar() in 'a'..'f' } } ?: return null
  val value = digits.toLong(16)
  return if (digits.length == 6) Color(0xFF000000 or value) else Color(((value and 0xFF) shl 24) or (value ushr 8))
}
