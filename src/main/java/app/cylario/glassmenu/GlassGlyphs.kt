/*
 * Builds the small filled glyphs of the menu controls from a fixed table of path strings keyed by
 * symbol name, drawn in a 256-unit viewport and filled with one tint. A name missing from the table
 * yields null, and callers then draw nothing.
 */
package app.cylario.glassmenu

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.Dp

/**
 * Symbol name → SVG path data (viewBox 0 0 256 256, fill).
 */
private val GLYPH_PATHS: Map<String, String> = mapOf(
  "chevron.left" to
    "m71.51 136.49 80 80a12 12 0 0 0 17-17L97 128 168.49 56.49a12 12 0 1 0-17-17l-80 80a12 12 0 0 0 .02 17",
  "chevron.right" to
    "m184.49 136.49-80 80a12 12 0 0 1-17-17L159 128 87.51 56.49a12 12 0 1 1 17-17l80 80a12 12 0 0 1-.02 17",
  "checkmark" to
    "M232.49 80.49l-128 128a12 12 0 0 1-17 0l-56-56a12 12 0 1 1 17-17L96 183 215.51 63.51a12 12 0 0 1 17 17Z",
  "plus" to
    "M228 128a12 12 0 0 1-12 12h-76v76a12 12 0 0 1-24 0v-76H40a12 12 0 0 1 0-24h76V40a12 12 0 0 1 24 0v76h76a12 12 0 0 1 12 12",
  "minus" to "M228 128a12 12 0 0 1-12 12H40a12 12 0 0 1 0-24h176a12 12 0 0 1 12 12",
  "ellipsis" to
    "M144 128a16 16 0 1 1-16-16 16 16 0 0 1 16 16m-84-16a16 16 0 1 0 16 16 16 16 0 0 0-16-16m136 0a16 16 0 1 0 16 16 16 16 0 0 0-16-16",
  "trash" to
    "M216 56h-40V44a20 20 0 0 0-20-20h-56a20 20 0 0 0-20 20v12H40a12 12 0 0 0 0 24h8v128a20 20 0 0 0 20 20h120a20 20 0 0 0 20-20V80h8a12 12 0 0 0 0-24",
)

/** Tinted glyph for a symbol name at [size] dp, or null for an unknown name. */
internal fun glassGlyph(name: String, tint: Color, size: Dp): ImageVector? {
  val path = GLYPH_PATHS[name] ?: return null
  // The 256 viewport matches the path coordinates, so a size of 20 dp scales them by 20/256.
  return ImageVector.Builder(defaultWidth = size, defaultHeight = size, viewportWidth = 256f, viewportHeight = 256f)
    .addPath(addPathNodes(path), fill = SolidColor(tint))
    .build()
}
