/*
 * Lays out a horizontal track of pages, each shifted by its distance from the pager's fractional
 * page so pages slide and fade as that value changes. FocusTravelTrack measures the width and
 * passes each page to FocusTravelMotion. FocusTravelMotion decides whether the page is composed at
 * all, then positions it, fades it and hides it from accessibility unless it is active.
 */
package app.cylario.focuscarousel

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import app.cylario.focussetrail.FocusPagerChannel

import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt

@Composable
internal fun FocusTravelTrack(
    pages: List<FocusTravelModel>,
    theme: FocusTheme,
    activeId: String,
    setActiveId: String,
    setScope: String,
    setScrollEnabled: Boolean,
    railOpen: Boolean,
    actions: FocusTravelActions
) {
    // Pinned to left-to-right so that a positive offset always moves a page to the right, whatever
    // the device locale; the pages get the caller's direction back.
    val direction = LocalLayoutDirection.current
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        BoxWithConstraints(Modifier.fillMaxSize()) {
            // Drawn before the pages so it sits beneath them. A tap on any uncovered area
            // dismisses the rail, and its semantics are cleared so screen readers skip it.
            if (railOpen) {
                Box(
                    Modifier
                        .fillMaxSize()
                        .plainClickable(onClick = actions.railDismiss)
                        .clearAndSetSemantics {}
                )
            }
            pages.forEachIndexed { index, page ->
                key(page.id) {
                    FocusTravelMotion(
                        index = index,
                        containerWidth = maxWidth.value,
                        active = page.id == activeId,
                        reduceMotion = theme.reduceMotion,
                        direction = direction
                    ) {
                        FocusTravelPage(
                            page = page,
                            theme = theme,
                            active = railOpen,
                            setActiveId = setActiveId,
                            setScope = setScope,
                            scrollEnabled = setScrollEnabled,
                            actions = actions
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun FocusTravelMotion(
    index: Int,
    containerWidth: Float,
    active: Boolean,
    reduceMotion: Boolean,
    direction: LayoutDirection,
    content: @Composable () -> Unit
) {
    val exercise = FocusPagerChannel.exercise
    // Only pages next to the current one (or the active one) are composed.
    val near by remember(index) {
        // derivedStateOf triggers recomposition only when this boolean flips, not on every
        // fractional change. For example, page 2.4 rounds to 2, so indices 1 to 3 count as near.
        derivedStateOf { abs(index - exercise.page.roundToInt()) <= 1 }
    }
    // Pages that are neither near nor active leave the composition entirely.
    if (!near && !active) return
    val density = LocalDensity.current.density
    Box(
        Modifier
            .width(containerWidth.dp)
            .offset {
                // The page is read inside the offset lambda, so scrolling re-runs placement but
                // not composition. For example, with width 400, page 0.5 and index 1, distance is
                // 0.5, drift is 2, and the offset is 202 dp in pixels.
                val distance = (index - exercise.page).toFloat()
                val drift = if (reduceMotion) 0f else distance.coerceIn(-1f, 1f) * containerWidth * .01f
                IntOffset(((distance * containerWidth + drift) * density).roundToInt(), 0)
            }
            .graphicsLayer {
                // Fade pages out as they move away from the current one.
                alpha = if (!reduceMotion) {
                    // At distance 0.5 alpha is 0.7, and from one page away onward it stays at 0.4.
                    1f - min(abs(index - exercise.page).toFloat(), 1f) * .6f
                } else {
                    1f
                }
            }
            .then(if (active) Modifier else Modifier.clearAndSetSemantics {})
    ) {
        // Restores the caller's direction for the page content itself, undoing the outer
        // left-to-right pin.
        CompositionLocalProvider(LocalLayoutDirection provides direction) {
            content()
        }
    }
}
