/*
 * Parses "#RRGGBB" or "#RRGGBBAA" hex into a Color, or returns null.
 */
package app.cylario.weekcardrail

import androidx.compose.ui.graphics.Color

fun weekHex(hex: String): Color? {
    val h = hex.trim().removePrefix("#")
    val v = h.toLongOrNull(16) ?: return null
    return when (h.length) {
        6 -> Color(0xFF000000L or v)
        // Eight digits are read as red, green, blue, then alpha, so 11223380 has alpha 0x80.
        8 -> Color(
            (v shr 24 and 0xFF).toInt(), (v shr 16 and 0xFF).toInt(),
            (v shr 8 and 0xFF).toInt(), (v and 0xFF).toInt(),
        )
        else -> null
    }
}
