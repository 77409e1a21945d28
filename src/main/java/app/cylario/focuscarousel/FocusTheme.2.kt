/*
 * Turns theme data into drawn text. hexColor parses stored colors, and FocusText builds one text
 * leaf by combining the face that FocusFaces returns for a weight, a size taken from the theme's
 * role size and scale, and optional tracking from the theme's tracking map. The size is computed
 * in dp and converted to sp. A scale below 1 switches the leaf to step-based auto-sizing.
 */
package app.cylario.focuscarousel

import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

// Parses "#RRGGBB" or "RRGGBB" as an opaque color; anything else falls back to 0xFFFFC0CB.
fun hexColor(hex: String): Color {
    // Only one leading '#' is stripped, so "##RRGGBB" is left at length 7 and falls back.
    val s = hex.removePrefix("#")
    // The length test runs first, so short or long strings never reach the parse, and any non-hex
    // digit makes toLongOrNull return null.
    val value = if (s.length == 6) s.toLongOrNull(16) else null
    // Six hex digits fill only the low 24 bits, so OR-ing adds full alpha: "336699" gives
    // 0xFF336699.
    return Color(if (value == null) 0xFFFFC0CB else 0xFF000000 or value)
}

// One text leaf: the face of the requested weight, sized by the theme's role
// size times its scale, with optional tracking and tabular figures.
@Composable
fun FocusText(
    text: String,
    theme: FocusTheme,
    role: String,
    weight: FocusWeight,
    color: Color,
    modifier: Modifier = Modifier,
    size: Double? = null, // passed to the theme's scale
    scale: Double = 1.0,
    tracking: String? = null, // a tracking key
    textAlign: TextAlign = TextAlign.Unspecified,
    maxLines: Int = 1,
    tabular: Boolean = false, // stable digit widths
) {
    val ctx = LocalContext.current
    val density = LocalDensity.current
    // Keyed on context and weight, so the face lookup reruns only when one of them changes.
    val family = remember(ctx, weight) { FocusFaces.of(ctx, weight) }
    // Dp.toSp divides by the font scale, so the rendered size stays at the theme's dp value: with
    // role size 16 and font scale 1.25, the result is 12.8sp, which draws as 16dp.
    val fontSize = with(density) { (theme.size(role) * theme.scale(size)).dp.toSp() }
    // A null key leaves the spacing unspecified, while a key missing from the map forces zero
    // tracking.
    val spacing = tracking?.let { theme.tracking[it]?.em ?: 0.em } ?: TextUnit.Unspecified
    // One style per leaf: the face, the computed size, the key's tracking,
    // optional tabular figures and the given color.
    val style = TextStyle(
        color = color,
        fontSize = fontSize,
        fontFamily = family,
        fontFeatureSettings = if (tabular) "tnum" else null,
        letterSpacing = spacing,
        textAlign = textAlign,
    )
    // A scale below 1 lets the text shrink in quarter-sp steps from its
    // full size down to size * scale; overflow is ellipsized.
    BasicText(
        text,
        modifier,
        style,
        overflow = TextOverflow.Ellipsis,
        maxLines = maxLines,
        autoSize = if (scale < 1.0) {
            // For 20sp at scale 0.8, sizes from 20sp down to 16sp are tried in 0.25sp steps. At a
            // scale of 1 or more, the size is fixed.
            TextAutoSize.StepBased(
                minFontSize = fontSize * scale.toFloat(),
                maxFontSize = fontSize,
                stepSize = 0.25.sp,
            )
        } else null,
    )
}
