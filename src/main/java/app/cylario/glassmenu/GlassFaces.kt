package app.cylario.glassmenu

import androidx.compose.ui.text.font.FontFamily

/**
 * Font families for the glass text weights.
 */
class GlassFaces(
  val regular: FontFamily,
  val medium: FontFamily,
  val semibold: FontFamily,
  val bold: FontFamily,
)
