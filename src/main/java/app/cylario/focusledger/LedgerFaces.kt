package app.cylario.focusledger

import androidx.compose.ui.text.font.FontFamily

/** The font families, one per weight. */
class LedgerFaces(
    val regular: FontFamily,
    val medium: FontFamily,
    val semibold: FontFamily,
    val bold: FontFamily,
)
