/*
 * Holds the colors, font scaling, motion flag and per-role typography and shelf values the focus
 * carousel renders with, and builds them from a JSON payload. decode fills each field from its key
 * or from a default instance, and size, band and scale then answer lookups against the decoded
 * maps and scalars. hexColor parses the stored colors, and FocusText draws one text leaf from a
 * weight's face, the theme's role size and scale and an optional tracking key.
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
import org.json.JSONObject

/**
 * Host UI theme the focus-carousel renders against.
 *
 * [decode] is lenient: any key that is absent (or a whole payload that is `{}`
 * or malformed) falls back to the defaults declared below.
 *
 * [size] is the font size for a type role (14 when the role is unknown);
 * [band] is the shelf-band value for a name (0 when unknown).
 */
data class FocusTheme(
    val ground: Color = hexColor("#fafafa"),
    val ink: Color = hexColor("#09090b"),
    val mutedInk: Color = hexColor("#71717a"),
    val hairline: Color = hexColor("#09090b"),
    val cardTint: Color = hexColor("#09090b"),
    val brand: Color = hexColor("#026e32"),
    val onBrand: Color = hexColor("#fafafa"),
    val dark: Boolean = false,
    val fontScale: Double = 1.0,
    val textCap: Double = 1.6,
    val reduceMotion: Boolean = false,
    val type: Map<String, Pair<Float, Float>> = emptyMap(),
    val tracking: Map<String, Float> = emptyMap(),
    val shelf: Map<String, Float> = emptyMap(),
) {
    /**
     * Reads only the first value of the role's pair; the second value is stored but not used here.
     */
    fun size(role: String): Float = type[role]?.first ?: 14f
    fun band(name: String): Float = shelf[name] ?: 0f

    /**
     * Effective font scale for a text style: `min(fontScale, cap ?: textCap)`.
     */
    fun scale(cap: Double?): Float = minOf(fontScale, cap ?: textCap).toFloat()

    companion object {
        // runCatching wraps the whole build, so one bad entry, such as an empty or non-numeric
        // type array, discards every key and returns a fully default theme.
        fun decode(json: String): FocusTheme = runCatching {
            val o = JSONObject(json)
            // Color fallbacks come from a default instance so they always match the constructor
            // defaults.
            val defaults = FocusTheme()
            FocusTheme(
                ground = o.color("bg", defaults.ground),
                ink = o.color("fg", defaults.ink),
                mutedInk = o.color("muted", defaults.mutedInk),
                hairline = o.color("hair", defaults.hairline),
                cardTint = o.color("card", defaults.cardTint),
                brand = o.color("brand", defaults.brand),
                onBrand = o.color("onBrand", defaults.onBrand),
                dark = o.optBoolean("dark"),
                fontScale = o.optDouble("fontScale", 1.0),
                textCap = o.optDouble("textCap", 1.6),
                reduceMotion = o.optBoolean("reduceMotion"),
                // Each role maps to [first, ..., last]; only the two ends are kept.
                type = o.optJSONObject("type")?.let { obj ->
                    obj.keys().asSequence().associateWith { key ->
                        val arr = obj.getJSONArray(key)
                        // For [12, 14, 16] the pair is (12f, 16f); a one-element [14] gives (14f,
                        // 14f); an empty array throws and triggers the whole-theme fallback.
                        arr.getDouble(0).toFloat() to arr.getDouble(arr.length() - 1).toFloat()
                    }
                } ?: emptyMap(),
                tracking = o.optJSONObject("tracking")?.numbers() ?: emptyMap(),
                shelf = o.optJSONObject("shelf")?.numbers() ?: emptyMap(),
            )
        }.getOrDefault(FocusTheme())

        // Used only for colors; a present key is always parsed and never falls back to the
        // default.
        private fun JSONObject.color(key: String, default: Color): Color =
            if (has(key)) hexColor(getString(key)) else default

        // getDouble throws on a non-numeric value, which also sends decode to its default theme.
        private fun JSONObject.numbers(): Map<String, Float> =
            keys().asSequence().associateWith { getDouble(it).toFloat() }
    }
}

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
    cap: Double? = null, // passed to the theme's scale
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
    val fontSize = with(density) { (theme.size(role) * theme.scale(cap)).dp.toSp() }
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
