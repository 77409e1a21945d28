/*
 * Draws a glyph path on a square canvas, scaling from VIEW_BOX units so the glyph spans the
 * canvas's shorter side.
 */
package app.cylario.exercisepicklist

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.unit.Dp

@Composable
internal fun GlyphMark(path: Path, color: Color, iconSize: Dp) {
  Canvas(Modifier.size(iconSize)) {
    // On a 24px canvas, k = 24 / 2048 ≈ 0.0117; pivoting at the origin keeps the path anchored
    // top-left.
    val k = size.minDimension / PickGlyphs.VIEW_BOX
    withTransform({ scale(k, k, pivot = Offset.Zero) }) { drawPath(path, color) }
  }
}
