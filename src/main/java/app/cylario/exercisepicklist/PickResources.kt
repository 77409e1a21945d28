/*
 * Supplies picker resources: font families loaded from bundled asset files, a reduced-motion flag
 * read from the system animator scale, and vector glyphs built from a fixed table of path strings.
 * The two remember functions read LocalContext, so they must run inside composition, while
 * pickGlyph is a plain function that builds a new ImageVector on every call.
 */
package app.cylario.exercisepicklist

import android.content.res.AssetManager
import android.provider.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp

/** Picker font faces resolved from the bundled assets. */
@Composable
internal fun rememberPickFaces(): PickFaces {
    val assets: AssetManager = LocalContext.current.assets
    // Keyed on the AssetManager, so the three families are built once and reused across
    // recompositions until the context's assets change.
    return remember(assets) {
        PickFaces(
            fontFamilyOf(assets, "GoogleSans_400Regular"),
            fontFamilyOf(assets, "GoogleSans_600SemiBold"),
            fontFamilyOf(assets, "GoogleSans_700Bold"),
        )
    }
}

/**
 * Loads from assets at fonts/<name>.ttf, so callers pass the bare name without folder or
 * extension.
 */
private fun fontFamilyOf(manager: AssetManager, name: String): FontFamily =
    FontFamily(Font("fonts/$name.ttf", manager))

/**
 * True while animator duration scale is 0 (reduced motion).
 */
@Composable
internal fun rememberReduceMotion(): Boolean {
    val contentResolver = LocalContext.current.contentResolver
    return remember(contentResolver) {
        // Any exception from the settings read yields false, and an unset value defaults to 1, so
        // motion stays on unless the scale is exactly 0.
        runCatching {
            Settings.Global.getFloat(
                contentResolver,
                Settings.Global.ANIMATOR_DURATION_SCALE,
                1f,
            ) == 0f
        }.getOrDefault(false)
    }
}

/**
 * Bundled picker glyph by name, or null if the name is unknown.
 */
internal fun pickGlyph(name: String, color: Color): ImageVector? {
    val data = GLYPH_PATHS[name] ?: return null
    // The 256-unit viewport is drawn at 24 dp, so a path point at 128 lands at 12 dp, the icon's
    // center.
    return ImageVector.Builder(
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 256f,
        viewportHeight = 256f,
    ).addPath(
        pathData = addPathNodes(data),
        fill = SolidColor(color),
    ).build()
}

/**
 * Keys are the names pickGlyph accepts; each value is path data in the 256-unit viewport.
 */
private val GLYPH_PATHS: Map<String, String> = mapOf(
    "magnifyingglass" to
        "M232.49 215.51 185 168a92.12 92.12 0 1 0-17 17l47.53 47.54a12 12 0 0 0 " +
        "17-17ZM44 112a68 68 0 1 1 68 68 68.07 68.07 0 0 1-68-68",
    "xmark" to
        "M208.49 191.51a12 12 0 0 1-17 17L128 145l-63.51 63.49a12 12 0 0 1-17-17L111 " +
        "128 47.51 64.49a12 12 0 0 1 17-17L128 111l63.51-63.52a12 12 0 0 1 17 " +
        "17L145 128Z",
    "chevron.forward" to
        "m184.49 136.49-80 80a12 12 0 0 1-17-17L159 128 87.51 56.49a12 12 0 1 1 " +
        "17-17l80 80a12 12 0 0 1-.02 17",
    "dumbbell" to
        "M248 120h-8V88a16 16 0 0 0-16-16h-16v-8a16 16 0 0 0-16-16h-24a16 16 0 0 0-16 " +
        "16v56h-48V64a16 16 0 0 0-16-16H64a16 16 0 0 0-16 16v8H32a16 16 0 0 0-16 " +
        "16v32H8a8 8 0 0 0 0 16h8v32a16 16 0 0 0 16 16h16v8a16 16 0 0 0 16 16h24a16 " +
        "16 0 0 0 16-16v-56h48v56a16 16 0 0 0 16 16h24a16 16 0 0 0 16-16v-8h16a16 " +
        "16 0 0 0 16-16v-32h8a8 8 0 0 0 0-16M32 168V88h16v80Zm56 24H64V64h24zm104 " +
        "0h-24V64h24v128m32-24h-16V88h16Z",
)
