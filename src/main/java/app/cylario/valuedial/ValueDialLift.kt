package app.cylario.valuedial

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView

/**
 * Lifts a figure on press, follows the horizontal drag and releases it when the
 * finger goes up or the gesture ends.
 *
 * This listens on the Initial pass, so it sees each event before the children do,
 * and consumes nothing, so a normal tap still reaches whatever is underneath.
 */
@Composable
fun Modifier.figureLift(onLift: () -> Unit): Modifier {
    // Read outside the gesture because the parent touch request below needs the Android view.
    val view = LocalView.current
    val density = LocalDensity.current.density
    // Lets the long-running gesture coroutine call the latest onLift without restarting when the
    // lambda changes.
    val lift = rememberUpdatedState(onLift)

    // Keying on density restarts the handler when density changes, so dx stays in correct dp.
    return this.pointerInput(density) {
        awaitEachGesture {
            // A press already consumed elsewhere still starts a lift.
            val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
            val startX = down.position.x
            DialLift.hold()
            lift.value()
            // Keep the parent from intercepting the rest of this gesture.
            view.parent?.requestDisallowInterceptTouchEvent(true)
            // Horizontal offset from the first touch, in dp.
            var dx = 0f
            try {
                while (true) {
                    val event = awaitPointerEvent(PointerEventPass.Initial)
                    // If the first pointer is missing from an event, the loop ends and the finally
                    // block releases the lift.
                    val change = event.changes.firstOrNull { it.id == down.id } ?: break
                    if (!change.pressed) break
                    // Example: moving from x 100 to 160 px at density 2.0 gives dx 30.
                    dx = (change.position.x - startX) / density
                    // A press lifted without movement still gets hold and release, but this loop
                    // neither calls move nor sets holding.
                    if (change.positionChanged()) {
                        ShelfLiftState.holding = true
                        DialLift.move(dx)
                    }
                }
            } finally {
                // Always release the lift, also when the gesture is cancelled.
                DialLift.release(dx)
                // Cleared even on cancellation, so holding does not stay set after the gesture.
                ShelfLiftState.holding = false
            }
        }
    }
}
