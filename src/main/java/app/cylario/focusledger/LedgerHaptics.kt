/*
 * Plays Android's built-in haptic feedback constants on a given view, one per kind of interaction,
 * with no state kept between calls.
 */
package app.cylario.focusledger

import android.os.Build
import android.view.HapticFeedbackConstants
import android.view.View

object LedgerHaptics {
    /// Button and pad keys.
    fun key(view: View) {
        view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
    }

    /// Slider detents.
    fun detent(view: View) {
        view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
    }

    /// A completed action; falls back to a long press before API 30.
    fun success(view: View) {
        view.performHapticFeedback(
            if (Build.VERSION.SDK_INT >= 30) HapticFeedbackConstants.CONFIRM else HapticFeedbackConstants.LONG_PRESS,
        )
    }
}
