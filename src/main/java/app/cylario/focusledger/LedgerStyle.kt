/*
 * Holds the ledger screen's shared styling: size and spacing constants, press-feedback factors,
 * the composition local that carries LedgerTheme, font loading from assets, and LedgerText, which
 * draws single-line text. LedgerText reads its font family from LocalLedgerTheme, so it must be
 * composed under a provider of that local. Fonts come from rememberLedgerFaces and are then handed
 * to a LedgerTheme.
 */
package app.cylario.focusledger

import android.content.res.AssetManager
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

/** Layout dimensions and press feedback values. */
object LedgerStyle {
    const val padX = 16f
    const val radius = 40f
    const val keyRadius = 18f
    const val cellRadius = 14f
    const val cellRadiusBig = 20f
    const val chip = 28f
    const val pill = 60f
    const val titleRow = 26f
    const val chipBig = 34f
    const val addedCaption = 9f
    const val keyDigit = 23f
    const val warmFigure = 32f
    const val footText = 14.5f
    const val footPrimaryIcon = 16f
    const val footSecondaryIcon = 17f
    const val footPrimaryGap = 10f
    const val footLabelPad = 22f
    const val footLabelGap = 8f
    const val restFigure = 46f
    const val restTitle = 14f
    const val restProgress = 3f
    const val restPlus = 40f
    const val restPlusTap = 44f
    const val restLabel = 11f
    const val restColumnGap = 6f
    const val restProgressInset = 22f
    const val restProgressBottom = 9f
    const val restTextGap = 2f
    const val keyPreset = 16f
    const val addedCaptionRoom = 14f
    const val unit = 11f
    const val unitBig = 13f
    const val footCaptionMinScale = 0.75f
    const val scrubBadgeLift = 12f
    const val switchLiveDot = 6f
    const val switchLiveInset = 8f

    /**
     * These factors are below 1, so a pressed control shrinks. Smart keys shrink most, at 0.90,
     * and the primary button least, at 0.98.
     */
    const val pressSmartScale = 0.90f
    const val pressPrimaryScale = 0.98f
    const val pressNextScale = 0.97f
    const val pressDigitScale = 0.96f
    const val pressPresetScale = 0.95f
    const val pressReducedAlpha = 0.86f
}

/**
 * This local has no default. Reading it without a provider throws this message, so any screen that
 * uses LedgerText must provide a LedgerTheme.
 */
val LocalLedgerTheme = compositionLocalOf<LedgerTheme> { error("LedgerTheme missing") }

/** The four faces, remembered per asset manager. */
@Composable
fun rememberLedgerFaces(): LedgerFaces {
    val assets = LocalContext.current.assets
    // The faces are keyed on the asset manager, so the four families are built once and rebuilt
    // only when the context's assets change.
    return remember(assets) {
        LedgerFaces(
            regular = assets.face("GoogleSans_400Regular"),
            medium = assets.face("GoogleSans_500Medium"),
            semibold = assets.face("GoogleSans_600SemiBold"),
            bold = assets.face("GoogleSans_700Bold"),
        )
    }
}

/**
 * The name becomes fonts/<name>.ttf, which is loaded from the app's assets through this manager.
 */
private fun AssetManager.face(name: String): FontFamily = FontFamily(Font("fonts/$name.ttf", this))

/**
 * The one text primitive: BasicText on a single line that never wraps, optional step-based
 * autosize down to [minScale], optional tabular figures (tnum), optional alignment.
 */
@Composable
fun LedgerText(
    text: String,
    sp: Float,
    weight: LedgerWeight,
    color: Color,
    modifier: Modifier = Modifier,
    minScale: Float? = null,
    tnum: Boolean = false,
    align: TextAlign? = null,
    letterSpacing: Float = 0f,
) {
    val family = LocalLedgerTheme.current.face(weight)
    // With minScale set, the text shrinks in 0.5 sp steps until it fits. For example, 14.5 sp with
    // minScale 0.75 can shrink to about 10.9 sp. Without minScale, the text keeps its size and is
    // clipped.
    val autoSize =
        minScale?.let { TextAutoSize.StepBased(minFontSize = (sp * it).sp, maxFontSize = sp.sp, stepSize = 0.5.sp) }
    BasicText(
        text = text,
        modifier = modifier,
        style = TextStyle(
            color = color,
            fontSize = sp.sp,
            fontFamily = family,
            fontFeatureSettings = if (tnum) "tnum" else null,
            textAlign = align ?: TextAlign.Unspecified,
            letterSpacing = letterSpacing.sp,
        ),
        overflow = TextOverflow.Clip,
        softWrap = false,
        maxLines = 1,
        autoSize = autoSize,
    )
}
