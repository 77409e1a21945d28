/*
 * Converts six-digit hex strings into opaque Compose colors, with a fixed fallback.
 */
package app.cylario.nutritionheropager

import androidx.compose.ui.graphics.Color

/** "#RRGGBB" → 不透明 Color；格式不符或无法解析时返回粉色（0xFFFFC0CB）。 */
fun hexColor(hex: String): Color {
  val s = hex.removePrefix("#")
  val v = if (s.length == 6) s.toLongOrNull(16) else null
  // For example, "#1A2B3C" becomes 0xFF1A2B3C.
  return Color(if (v == null) 0xFFFFC0CB else 0xFF000000 or v)
}
