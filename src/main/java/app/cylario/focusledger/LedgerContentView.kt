/*
 * Lays out the ledger's scrolling body: the header, an optional warm line, the column head and the
 * row list. Its height is the screen height minus fixed chrome and the bottom panel. The rows sit
 * inside an AnimatedContent keyed on the pair's active half, so switching halves slides the whole
 * list through halfSlide. One key-scroll object learns each row's position through trackRow and
 * recentres on the edited or big row whenever that key or the available height changes.
 */
package app.cylario.focusledger

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.unit.dp
import kotlin.math.max

@Composable
fun LedgerContentView(
    controller: LedgerController,
    state: LedgerState,
    actual: LedgerState,
    blocking: Boolean,
    sizes: LedgerSizes,
    screenHeight: Double,
    keypad: Boolean,
    bottomInset: Double,
    viewportHeight: Double,
) {
    val theme = LocalLedgerTheme.current
    // Fixed height taken outside the rows; with the keypad open the larger amount is reserved.
    val outside = if (keypad) LedgerLayout.dock else LedgerLayout.foot
    // Height left for the rows once the fixed chrome and the bottom panel are taken off.
    val maxHeight = screenHeight - LedgerLayout.padTop - outside
    // For example, maxHeight 600 with bottomInset 120 leaves 480. A negative bottomInset counts
    // as zero, and the result never drops below zero.
    val height = max(0.0, maxHeight - max(0.0, bottomInset))
    // A focused cell's row wins; with nothing focused, the big row is the scroll target.
    val editingKey = controller.editor.focus?.key ?: state.bigKey
    val contentHeight = LedgerLayout.height(state, sizes, keypad, bottomInset)
    val scroll = rememberLedgerKeyScroll()

    // Keyed on the height too, so a resize or a bottom-panel change recentres the same row.
    // Animation is dropped under reduced motion.
    LaunchedEffect(editingKey, height) {
        scroll.center(editingKey, animate = !theme.reduceMotion)
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(height.dp)
            .trackViewport(scroll)
            .verticalScroll(scroll.state, enabled = contentHeight > viewportHeight),
    ) {
        LedgerHeaderView(state, onPick = { controller.pick(it, actual) })
        state.warm?.let { warm ->
            Column(modifier = Modifier.blockTouches(blocking)) {
                LedgerWarmLine(
                    warm = warm,
                    copy = state.copy,
                    onPick = { controller.action(LedgerAction("goToWarm")) },
                )
            }
        }
        LedgerColumnHead(state.copy)
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .blockTouches(blocking)
                .clipToBounds(),
        ) {
            // Keyed on the active half: each copy draws the state it was given, so the outgoing
            // half keeps its own rows while it slides out.
            AnimatedContent(
                targetState = state,
                transitionSpec = {
                    halfSlide(
                        initialState.pair?.active ?: -1,
                        targetState.pair?.active ?: -1,
                        theme.reduceMotion,
                    )
                },
                label = "half",
                contentKey = { it.pair?.active ?: -1 },
            ) { shown ->
                LedgerRows(controller, shown, actual, sizes, scroll)
            }
        }
    }
}

@Composable
private fun LedgerRows(
    controller: LedgerController,
    state: LedgerState,
    actual: LedgerState,
    sizes: LedgerSizes,
    scroll: LedgerKeyScroll,
) {
    val editor = controller.editor
    Column(
        modifier = Modifier.padding(horizontal = 12.dp),
        verticalArrangement = Arrangement.spacedBy(LedgerLayout.rowGap.dp),
    ) {
        for (row in state.rows) {
            // Every row reads focus from the one shared editor, so at most the focused row gets a
            // field and the others get null.
            val editing = editor.focus?.key == row.key
            LedgerRowView(
                row = controller.pending.showing(row, state.rows),
                big = row.key == (editor.focus?.key ?: state.bigKey),
                sizes = sizes,
                copy = state.copy,
                field = if (editing) editor.focus?.field else null,
                complete = editor.entry,
                rest = if (editor.focus == null && state.rest?.key == row.key) state.rest else null,
                onTap = { controller.selectCell(LedgerCell(row.key, it), actual) },
                onScrub = { field, value -> controller.scrub(LedgerCell(row.key, field), value, actual) },
                onAddRest = { controller.action(LedgerAction("addRest")) },
                onPick = { controller.selectRow(row.key, actual) },
                onRemove = if (
                    state.rest != null &&
                    row.added &&
                    row.tone != LedgerTone.DONE &&
                    row.key == state.bigKey &&
                    row.key == state.rows.lastOrNull()?.key
                ) ({ controller.action(LedgerAction("remove")) }) else null,
                modifier = Modifier.trackRow(scroll, row.key),
            )
        }
    }
}

private fun halfSlide(from: Int, to: Int, reduceMotion: Boolean): ContentTransform {
    // A negative index on either side, or reduced motion, gives zero-length fades, so the content
    // swaps at once.
    if (reduceMotion || from < 0 || to < 0) {
        return fadeIn(tween(0)) togetherWith fadeOut(tween(0))
    }
    // Going to half 1 brings the new rows in from the left and pushes the old ones out to the
    // right. For example, 0 to 1 enters at -full. Any other target mirrors this.
    val forward = to == 1
    val enter = slideInHorizontally(tween(420)) { full -> if (forward) -full else full } +
        fadeIn(tween(420))
    val exit = slideOutHorizontally(tween(420)) { full -> if (forward) full else -full } +
        fadeOut(tween(420))
    return enter togetherWith exit
}
