/*
 * Holds the picker's shared dp sizes and its animation and alpha tuning values in one object, so
 * composables read them by name instead of repeating literals.
 */
package app.cylario.exercisepicklist

import androidx.compose.ui.unit.dp

/** Fixed dp constants. */
internal object PickStyle {
    val rowY = 11.dp; val picWidth = 74.dp; val picHeight = 55.dp
    /**
     * The 44 dp target is larger than the 26 dp drawn control.
     */
    val control = 26.dp; val controlTarget = 44.dp
    val edge = 20.dp; val gap = 8.dp
    val boxRadius = 8.dp; val picRadius = 6.dp
    val fieldRadius = 12.dp; val fieldHeight = 56.dp; val fieldBorder = 1.5.dp
    val controlBorder = 1.8.dp; val radioDot = 13.dp
    val tickSize = 16.dp; val tickStroke = 2.4.dp
    val headIcon = 15.dp; val starDisc = 18.dp; val thumbMark = 27.dp

    /** Selection fade duration in milliseconds. */
    const val SELECT_FADE_MS = 300

    /** Alpha while pressed. */
    const val PRESSED_ALPHA = 0.7f

    /** Resting scale of the selection mark. */
    const val MARK_REST_SCALE = 0.6f

    /** Alpha for a disabled row. */
    const val DISABLED_ALPHA = 0.45f
}
