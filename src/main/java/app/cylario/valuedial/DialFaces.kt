/*
 * Loads the dial's two typefaces from bundled asset fonts and wraps each as a Compose font family.
 * One instance is shared for the life of the process.
 */
package app.cylario.valuedial

import android.content.Context
import android.graphics.Typeface
import androidx.compose.ui.text.font.FontFamily

/**
 * The two Google Sans faces the dial draws in, loaded from the app's assets.
 *
 * Loaded once and cached for every later caller.
 */
internal class DialFaces(
  val digits: Typeface,
  val unit: Typeface,
) {
  /** The digits' Compose face, built once alongside them so the pair cannot drift apart. */
  val digitsFamily: FontFamily = FontFamily(digits)

  /** The unit's Compose face. */
  val unitFamily: FontFamily = FontFamily(unit)

  companion object {
    @Volatile private var cached: DialFaces? = null

    fun of(context: Context): DialFaces =
      cached ?: synchronized(this) {
        cached
          ?: DialFaces(
              digits = Typeface.createFromAsset(context.assets, "fonts/GoogleSans_700Bold.ttf"),
              unit = Typeface.createFromAsset(context.assets, "fonts/GoogleSans_600SemiBold.ttf"),
            )
            .also { cached = it }
      }
  }
}
