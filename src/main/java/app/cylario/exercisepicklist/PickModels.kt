package app.cylario.exercisepicklist

import androidx.compose.ui.graphics.Color

/** Parses `RRGGBB` or `RRGGBBAA` (optionally prefixed with `#`); anything else yields [fallback]. */
internal fun pickColor(hex: String, fallback: Color): Color {
    val value = hex.trim().removePrefix("#").toLongOrNull(16) ?: return fallback
    return when (hex.trim().removePrefix("#").length) {
        6 -> Color((0xFF000000L or value).toInt())
        // The trailing alpha byte moves to the front, so `11223380` becomes ARGB `0x80112233`.
        8 -> Color((((value and 0xFF) shl 24) or (value shr 8)).toInt())
        else -> fallback
    }
}
