/*
 * Feeds layout coordinates into a LedgerKeyScroll on every positioning pass. Rows register under
 * their key and the column reports its viewport. A separate modifier lets content bleed above its
 * own frame.
 */
package app.cylario.focusledger

import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.Dp

/** A column's scroll state wrapped in a [LedgerKeyScroll], remembered per
 *  scroll state.
 */
@Composable
fun rememberLedgerKeyScroll(): LedgerKeyScroll {
    val scroll = rememberScrollState()
    // The wrapper is keyed on the scroll state, so a fresh scroll state yields a fresh wrapper.
    return remember(scroll) { LedgerKeyScroll(scroll) }
}

/** Registers the row's layout under [key] each time it is positioned. */
fun Modifier.trackRow(scroll: LedgerKeyScroll, key: String): Modifier = onGloballyPositioned {
    // This runs on every layout pass, so the same key is registered again and again.
    scroll.register(key, it)
}

/** Reports the column's viewport layout each time it is positioned. */
fun Modifier.trackViewport(scroll: LedgerKeyScroll): Modifier = onGloballyPositioned {
    scroll.viewport(it)
}

/** Shortens the reported height by [extra] and shifts the content up by the
 *  same amount, so it draws past the top of its own frame.
 */
fun Modifier.extendUp(extra: Dp): Modifier = layout { measurable, constraints ->
    val bleed = extra.roundToPx()
    val placeable = measurable.measure(constraints)
    // For example, 100 px content with 16 px bleed reports 84 px. The zero floor keeps a bleed
    // larger than the content from giving a negative height.
    layout(placeable.width, (placeable.height - bleed).coerceAtLeast(0)) {
        placeable.place(0, -bleed)
    }
}
