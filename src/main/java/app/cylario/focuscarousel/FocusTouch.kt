/*
 * Touch and window-geometry helpers. There is a click modifier with no visual feedback and a
 * shield that takes pointer input. There is also an anchor that records a node's window bounds in
 * pixels, which openAt later converts to dp inside a FocusFieldOpen. The anchor's node must have
 * been positioned before openAt reads its bounds.
 */
package app.cylario.focuscarousel

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role

/**
 * Adds a click with no ripple or other indication, keeping the label and role for accessibility.
 */
@Composable
fun Modifier.plainClickable(
    enabled: Boolean = true,
    onClickLabel: String? = null,
    role: Role = Role.Button,
    onClick: () -> Unit,
): Modifier {
    // When disabled, the receiver comes back unchanged, so the node exposes no click action or
    // role at all.
    if (!enabled) return this
    val interactionSource = remember { MutableInteractionSource() }
    return clickable(
        interactionSource = interactionSource,
        indication = null,
        onClickLabel = onClickLabel,
        role = role,
        onClick = onClick,
    )
}

// Fills its area and consumes pointer input so nothing beneath reacts.
@Composable
fun TouchShield(modifier: Modifier = Modifier) {
    Box(modifier.fillMaxSize().pointerInput(Unit) {})
}

/**
 * Every layout pass overwrites anchor.bounds with the latest window rectangle, in pixels.
 */
fun Modifier.windowAnchor(anchor: FocusWindowAnchor): Modifier =
    onGloballyPositioned { anchor.bounds = it.boundsInWindow() }

/**
 * Size of one physical pixel in dp: at density 2.75, about 0.36.
 */
@Composable
fun rememberPixel(): Float = with(LocalDensity.current) { 1f.toDp().value }

/**
 * density is pixels per dp, so each bound is divided by it: left 275px at density 2.75 becomes
 * 100.
 */
fun FocusWindowAnchor.openAt(field: String, member: Int, density: Float, size: Float? = null) =
    FocusFieldOpen(
        field,
        member,
        bounds.left / density,
        bounds.top / density,
        (bounds.right - bounds.left) / density,
        (bounds.bottom - bounds.top) / density,
        size,
    )
