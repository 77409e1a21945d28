/*
 * Holds the colors, font scaling, motion flag and per-role typography and shelf values the focus
 * carousel renders with, and builds them from a JSON payload. decode fills each field from its key
 * or from a default instance, and size, band and scale then answer lookups against the decoded
 * maps and scalars.
 */
package app.cylario.focuscarousel

import androidx.compose.ui.graphics.Color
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
