/*
 * The glyphs the symbol transition can show, keyed by symbol name, and symbolVector, which builds a
 * tinted vector for one of them. Each glyph is a plain placeholder: one solid shape per name, on a
 * 24-unit viewport, outlined in its own colour by a stroke whose width follows the symbol weight.
 */
package app.cylario.symboltransition

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.dp

/** Path data by symbol name; a name missing here draws nothing. */
internal val SYMBOL_GLYPHS: Map<String, String> = mapOf(
    "checkmark" to "M12 4a8 8 0 1 1 0 16a8 8 0 1 1 0-16Z",
    "xmark" to "M5 5H19V19H5Z",
    "plus" to "M12 3L21 12L12 21L3 12Z",
    "minus" to "M4 9.5H20V14.5H4Z",
)

/** Outline width in viewport units for each weight name; unknown names read as regular. */
private val WEIGHT_STROKE = mapOf(
    "ultralight" to 0f, "thin" to 0.5f, "light" to 1f, "regular" to 1.5f, "medium" to 2f,
    "semibold" to 2.5f, "bold" to 3f, "heavy" to 3.5f, "black" to 4f,
)

internal fun symbolVector(glyph: String, weight: String, name: String, color: Color): ImageVector =
    ImageVector.Builder(
        name = name,
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 24f,
        viewportHeight = 24f,
    ).addPath(
        pathData = addPathNodes(glyph),
        fill = SolidColor(color),
        stroke = SolidColor(color),
        strokeLineWidth = WEIGHT_STROKE[weight.lowercase()] ?: 1.5f,
    ).build()
