/*
 * Draws one FocusGlyph at a square size, tinted with a single colour.
 */
package app.cylario.focuscarousel

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.unit.Dp

@Composable
fun FocusGlyphImage(glyph: FocusGlyph, color: Color, size: Dp) {
    Image(glyph.vector, null, Modifier.size(size), colorFilter = ColorFilter.tint(color))
}
