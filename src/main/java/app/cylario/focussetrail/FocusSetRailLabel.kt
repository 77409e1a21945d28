/*
 * Renders one rail step's label as a row holding an optional check glyph and single-line,
 * auto-shrinking text. Font families are loaded once per asset manager and remembered, and the
 * glyph vector is rebuilt only when its color changes. Text color, font weight and size come from
 * the item's current and done flags and the SegmentColors passed in. The row clears its semantics,
 * so nothing inside it is read out.
 */
package app.cylario.focussetrail

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private const val CHECK_PATH =
    "m232.49 80.49-128 128a12 12 0 0 1-17 0l-56-56a12 12 0 1 1 17-17L96 183 215.51 63.51a12 12 0 0 1 17 17Z"

/**
 * Builds an 11dp square vector whose path is drawn in a 256x256 viewport, so path units scale by
 * 11/256, filled solid with the given color.
 */
private fun checkGlyph(color: Color): ImageVector =
    ImageVector.Builder(
        defaultWidth = 11.dp,
        defaultHeight = 11.dp,
        viewportWidth = 256f,
        viewportHeight = 256f,
    ).addPath(pathData = addPathNodes(CHECK_PATH), fill = SolidColor(color))
        .build()

@Composable
private fun rememberRailFaces(): RailFaces {
    val assets = LocalContext.current.assets
    // Keyed on the asset manager so both fonts load once and are reused across recompositions.
    return remember(assets) {
        // Loads a font family from the bundled "fonts/<name>.ttf" asset
        fun face(name: String) = FontFamily(Font("fonts/$name.ttf", assets!!))
        RailFaces(
            current = face("GoogleSans_700Bold"),
            other = face("GoogleSans_600SemiBold"),
        )
    }
}

/** Google Sans label, the current step one weight up and larger, auto-shrinking down to
 *  0.72 of its size in 0.5sp steps for long labels. */
@Composable
fun RailLabel(item: FocusSetRailItem, colors: SegmentColors, modifier: Modifier = Modifier) {
    val faces = rememberRailFaces()
    // Top of the auto-size range; for example, 14sp on the current step gives a floor of 14 * 0.72
    // = 10.08sp.
    val big = if (item.current) 14f else 12f
    // Current is checked before done, so a step that is both uses currentInk; a step that is
    // neither is muted.
    val tone = when {
        item.current -> colors.currentInk
        item.done -> colors.ink
        else -> colors.muted
    }
    // On the current step the check matches the text ink; elsewhere it uses the brand color.
    val checkInk = if (item.current) colors.currentInk else colors.brand
    Row(
        modifier = modifier.clearAndSetSemantics { }, // hidden from accessibility
        horizontalArrangement = Arrangement.spacedBy(5.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The check appears only for done items whose lane is exactly "working".
        if (item.done && item.lane == "working")
            Image(
                imageVector = remember(checkInk) { checkGlyph(checkInk) },
                contentDescription = null,
                modifier = Modifier.size(11.dp),
            )
        BasicText(
            text = item.label,
            style = TextStyle(color = tone, fontFamily = if (item.current) faces.current else faces.other),
            maxLines = 1,
            softWrap = false,
            autoSize = TextAutoSize.StepBased(
                minFontSize = (big * 0.72f).sp,
                maxFontSize = big.sp,
                stepSize = 0.5.sp,
            ),
        )
    }
}
