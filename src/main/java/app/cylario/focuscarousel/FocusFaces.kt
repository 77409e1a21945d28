/*
 * Hands back the font family for a weight, reading every weight's file from the assets fonts
 * folder together on the first call and reusing that map afterwards.
 */
package app.cylario.focuscarousel

import android.content.Context
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily

// Font families loaded from the app's assets, built once per weight and cached.
internal object FocusFaces {
    @Volatile private var cached: Map<FocusWeight, FontFamily>? = null

    fun of(context: Context, weight: FocusWeight): FontFamily {
        // Double-checked locking: the volatile read skips the lock once the map exists, and the
        // second check inside the lock keeps two racing threads from building it twice; the first
        // caller's context supplies the assets.
        val map = cached ?: synchronized(this) {
            cached ?: FocusWeight.entries.associateWith { w ->
                FontFamily(Font("fonts/${w.file}.ttf", context.assets))
            }.also { cached = it }
        }
        return map.getValue(weight)
    }
}
