/*
 * Fires haptic taps in time with hits. Each tap is posted to the main looper for its hit's time
 * and checked again when it runs, so an exiting clock or a tap more than LATE_LIMIT off drops it.
 */
package app.cylario.ranshowreel

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.HapticFeedbackConstants
import android.view.View
import kotlin.math.abs

internal object ShowreelHaptics {
    /** How far, in seconds, from its hit time a queued tap may still fire. */
    private const val LATE_LIMIT = 0.06

    /**
     * Posts each hit's tap to the main thread for the hit's time. When it comes due, a tap fires
     * only if the clock is not exiting and the hit is still within [LATE_LIMIT]. Does nothing
     * while [clock] is still.
     */
    fun schedule(hits: List<ShowreelHit>, clock: ShowreelClock, view: View) {
        if (clock.still) return
        val handler = Handler(Looper.getMainLooper())
        for (hit in hits) {
            val tap = hit.tap ?: continue
            // wait is in seconds and becomes whole milliseconds for postDelayed, truncated.
            val wait = hit.at - clock.elapsed()
            // Hits already at or past their time are skipped rather than fired late.
            if (wait <= 0) continue
            handler.postDelayed({
                // the clock may have moved on while this post was pending
                if (clock.exitStartMs == null && abs(clock.elapsed() - hit.at) < LATE_LIMIT) {
                    view.performHapticFeedback(tap.constant)
                }
            }, (wait * 1000).toLong())
        }
    }

    private val ShowreelHit.Tap.constant: Int
        get() = when (this) {
            // TEXT_HANDLE_MOVE exists from API 27 and CONFIRM from API 30; older devices get older
            // constants.
            ShowreelHit.Tap.SOFT -> if (Build.VERSION.SDK_INT >= 27) HapticFeedbackConstants.TEXT_HANDLE_MOVE else HapticFeedbackConstants.CLOCK_TICK
            ShowreelHit.Tap.RIGID -> if (Build.VERSION.SDK_INT >= 30) HapticFeedbackConstants.CONFIRM else HapticFeedbackConstants.KEYBOARD_TAP
            ShowreelHit.Tap.LIGHT -> HapticFeedbackConstants.CLOCK_TICK
        }
}
