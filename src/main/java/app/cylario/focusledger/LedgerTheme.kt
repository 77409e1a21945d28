/*
 * Bundles the palette and font families that LocalLedgerTheme supplies. The softer roles are ink
 * at fixed alphas, so changing ink recolours them all.
 */
package app.cylario.focusledger

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily

/** Colours and faces for the ledger screen; the softer roles derive from ink at fixed alphas. */
class LedgerTheme(
    val ink: Color,
    val brand: Color,
    val surface: Color,
    val faces: LedgerFaces,
    val reduceMotion: Boolean,
) {
    /**
     * These are computed once when the theme is built, so a different ink needs a new LedgerTheme.
     */
    val muted = ink.copy(alpha = 0.62f)
    val faint = ink.copy(alpha = 0.28f)
    val rowBig = ink.copy(alpha = 0.07f)
    val key = ink.copy(alpha = 0.08f)
    val hairline = ink.copy(alpha = 0.12f)

    /**
     * LedgerText calls this to choose the family for each weight.
     */
    fun face(weight: LedgerWeight): FontFamily = when (weight) {
        LedgerWeight.MEDIUM -> faces.medium
        LedgerWeight.SEMIBOLD -> faces.semibold
        LedgerWeight.BOLD -> faces.bold
    }
}
