/*
 * Supplies remembered, theme- and device-dependent inputs for the dial: a fixed colour palette
 * chosen by the system dark setting, whether system animations are off, and a DialMeasure built
 * from the context and screen density. Each value is cached and rebuilt only when the input it
 * depends on changes.
 */
package app.cylario.valuedial

import android.provider.Settings
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity

/**
 * The palette is rebuilt only when the dark theme setting flips; other recompositions reuse the
 * same DialColors.
 */
@Composable
internal fun rememberDialColors(): DialColors {
    val dark = isSystemInDarkTheme()
    return remember(dark) {
        if (dark) {
            DialColors(
                dark = true,
                figure = Color(250, 250, 250),
                brand = Color(2, 198, 95),
                ground = Color(8, 8, 10),
                card = Color(28, 28, 31),
                border = Color(38, 38, 38),
            )
        } else {
            DialColors(
                dark = false,
                figure = Color(9, 9, 11),
                brand = Color(2, 110, 50),
                ground = Color(250, 250, 250),
                card = Color(255, 255, 255),
                border = Color(233, 233, 235),
            )
        }
    }
}

/**
 * The setting is read once per context and not observed, so a change while the screen is shown is
 * not picked up. If the setting is missing, the default of 1 counts as motion enabled.
 */
@Composable
internal fun rememberReduceMotion(): Boolean {
    val context = LocalContext.current
    return remember(context) {
        // A duration scale of 0 means system animations are turned off.
        Settings.Global.getFloat(
            context.contentResolver,
            Settings.Global.ANIMATOR_DURATION_SCALE,
            1f,
        ) == 0f
    }
}

@Composable
internal fun rememberDialMeasure(): DialMeasure {
    val context = LocalContext.current
    val density = LocalDensity.current.density
    // The measure is rebuilt when the context or density changes, for example after a display
    // density change.
    return remember(context, density) {
        DialMeasure(DialFaces.of(context), density)
    }
}
