/*
 * Gives a composable a ripple-free press animation by scaling its drawn layer toward a target that
 * switches with `pressed`.
 */
package app.cylario.glassmenu

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer

/** Press feedback without a ripple: scales down to 0.94 while pressed and back to 1 on
 *  release, over a 120 ms tween. */
@Composable
fun Modifier.pressDip(pressed: Boolean): Modifier {
    val s by animateFloatAsState(
        if (pressed) 0.94f else 1f, tween(120), label = "pressDip",
    )
    // Only the drawn layer is scaled, so the layout size stays the same and neighbouring elements
    // don't move during the dip.
    return graphicsLayer { scaleX = s; scaleY = s }
}
