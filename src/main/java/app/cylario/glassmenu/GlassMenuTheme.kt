/*
 * Shared styling helpers for the menu controls. Fonts are read from app assets once per
 * AssetManager, and the surface modifier applies shadow, then fill, then border, each with the
 * same shape.
 */
package app.cylario.glassmenu

import android.content.res.AssetManager
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp

// Capsule geometry.
val CapsuleShape = RoundedCornerShape(percent = 50)

// Parse a `#rrggbb` token to an opaque Compose [Color]; pink on a malformed
// value so a bad token is loud, not silently transparent.
fun String.hex(): Color {
  // Stripping the prefix makes the '#' optional; any length other than six, such as '#fff', goes
  // to the fallback.
  val s = removePrefix("#")
  // The radix-16 parse yields null on a non-hex character, which also selects the fallback.
  val rgb = if (s.length == 6) s.toLongOrNull(16) else null
  // OR-ing in 0xFF000000 sets full alpha, so '#3366cc' becomes 0xFF3366CC.
  return Color(rgb?.let { 0xFF000000L or it } ?: 0xFFFFC0CBL)
}

// Load the bundled Google Sans faces from the app assets.
@Composable
fun rememberGlassFaces(): GlassFaces {
  val am = LocalContext.current.assets
  // Keyed on the AssetManager, so the four faces load once and reload only if the assets change.
  return remember(am) {
    GlassFaces(
      regular = face("GoogleSans_400Regular", am),
      medium = face("GoogleSans_500Medium", am),
      semibold = face("GoogleSans_600SemiBold", am),
      bold = face("GoogleSans_700Bold", am),
    )
  }
}

/**
 * Reads fonts/<name>.ttf from the assets and wraps it as a family of one font.
 */
private fun face(name: String, am: AssetManager) =
  FontFamily(Font("fonts/$name.ttf", am))

// Drop shadow + fill + 1dp border; the shadow uses `fg` at 8% alpha.
fun Modifier.glassSurface(shape: Shape, theme: GlassTheme, fill: Color = theme.card): Modifier = this
  .shadow(
    elevation = 3.dp,
    shape = shape,
    ambientColor = theme.fg.copy(alpha = 0.08f),
    spotColor = theme.fg.copy(alpha = 0.08f),
  )
  .background(fill, shape)
  .border(BorderStroke(1.dp, theme.border), shape)
