/*
 * Reads the text transition's style props: the hex colour and the alignment name.
 */
package app.cylario.texttransition

import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import app.cylario.focussetrail.parseRailColor

/** "#RRGGBB" or "#RRGGBBAA"; anything else gives [fallback]. */
internal fun hexColor(hex: String, fallback: Color): Color = parseRailColor(hex) ?: fallback

/** "leading"/"start" and "trailing"/"end" hug a side (mirrored under right-to-left); anything else centres. */
internal fun staggerAlignment(alignment: String): Alignment = when (alignment) {
    "leading", "start" -> Alignment.CenterStart
    "trailing", "end" -> Alignment.CenterEnd
    else -> Alignment.Center
}
