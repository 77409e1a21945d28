/*
 * Supplies the shared typefaces and the small filled icons for the day views. The fonts come from
 * files packaged with the app as four weights, and the icons are built from embedded SVG path
 * data. Compose callers obtain the fonts once per composition through the remembered helper. They
 * request icons by name, colour and size, and an unknown name gives no icon.
 */
package app.cylario.programdaypager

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

@Composable
fun rememberDayFaces(): DayFaces {
    // Fonts are bundled in the APK under assets/fonts/ and loaded through the AssetManager.
    val assets = LocalContext.current.assets
    // Keyed on the AssetManager, so the four font families are built once and rebuilt only when a
    // different AssetManager is supplied.
    return remember(assets) {
        // Each weight gets its own single-font FontFamily, and DayFaces receives them positionally
        // from lightest to heaviest (regular, medium, semibold, bold).
        fun face(name: String) = FontFamily(Font("fonts/$name.ttf", assets))
        DayFaces(
            face("GoogleSans_400Regular"),
            face("GoogleSans_500Medium"),
            face("GoogleSans_600SemiBold"),
            face("GoogleSans_700Bold")
        )
    }
}

/**
 * SVG path data keyed by SF Symbol name (viewBox 0 0 256 256, fill). An unknown
 * name renders no icon.
 */
private val GLYPH_PATHS = mapOf(
    "dumbbell" to "M248 120h-8V88a16 16 0 0 0-16-16h-16v-8a16 16 0 0 0-16-16h-24a16 16 0 0 0-16 16v56h-48V64a16 16 0 0 0-16-16H64a16 16 0 0 0-16 16v8H32a16 16 0 0 0-16 16v32H8a8 8 0 0 0 0 16h8v32a16 16 0 0 0 16 16h16v8a16 16 0 0 0 16 16h24a16 16 0 0 0 16-16v-56h48v56a16 16 0 0 0 16 16h24a16 16 0 0 0 16-16v-8h16a16 16 0 0 0 16-16v-32h8a8 8 0 0 0 0-16M32 168V88h16v80Zm56 24H64V64h24zm104 0h-24V64h24v128m32-24h-16V88h16Z",
    "figure.walk" to "M152 80a32 32 0 1 0-32-32 32 32 0 0 0 32 32m0-48a16 16 0 1 1-16 16 16 16 0 0 1 16-16m64 112a8 8 0 0 1-8 8c-35.31 0-52.95-17.81-67.12-32.12-2.74-2.77-5.36-5.4-8-7.84l-13.43 30.88 37.2 26.57A8 8 0 0 1 160 176v56a8 8 0 0 1-16 0v-51.88l-31.07-22.2-33.59 77.27A8 8 0 0 1 72 240a7.8 7.8 0 0 1-3.19-.67 8 8 0 0 1-4.15-10.52l54.08-124.37c-9.31-1.65-20.92 1.2-34.7 8.58a164 164 0 0 0-30.57 21.77 8 8 0 0 1-10.95-11.66c2.5-2.35 61.69-57.23 98.72-25.08 3.83 3.32 7.48 7 11 10.57C166.19 122.7 179.36 136 208 136a8 8 0 0 1 8 8",
    "bolt.fill" to "m213.85 125.46-112 120a8 8 0 0 1-13.69-7l14.66-73.33-57.63-21.64a8 8 0 0 1-3-13l112-120a8 8 0 0 1 13.69 7l-14.7 73.41 57.63 21.61a8 8 0 0 1 3 12.95Z"
)

/**
 * Filled icon vector for an SF-Symbol name, or null for an unknown name.
 */
fun dayGlyph(name: String, color: Color, size: Int): ImageVector? {
    // An unknown name returns null before any builder work, so callers must handle a missing icon.
    val path = GLYPH_PATHS[name] ?: return null
    // The 256 viewport matches the path coordinates, and the size argument becomes the default
    // width and height in dp. For example, a size of 24 draws a 24dp icon with the path scaled by
    // 24/256.
    return ImageVector.Builder(defaultWidth = size.dp, defaultHeight = size.dp, viewportWidth = 256f, viewportHeight = 256f)
        .addPath(addPathNodes(path), fill = SolidColor(color))
        .build()
}
