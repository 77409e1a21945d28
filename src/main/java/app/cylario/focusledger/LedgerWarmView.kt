package app.cylario.focusledger

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

/**
 * How long a freshly completed check stays marked as popped before the mark is cleared; the pop
 * ring stays on screen for that span.
 */
private const val POP_MS = 650L

/** Warm-up rows: a circled check followed by load and reps cells; an optional after-line closes the list. */
@Composable
fun LedgerWarmView(
    controller: LedgerController,
    state: LedgerState,
    actual: LedgerState,
    viewportHeight: Dp,
    modifier: Modifier = Modifier,
) {
    val theme = LocalLedgerTheme.current
    val view = LocalView.current
    val warm = state.warm
    // When there is no warm-up, rows is empty, so the list renders nothing but the container and
    // no row code below has to handle a null warm.
    val rows = warm?.rows.orEmpty()

    // One scroll holder is shared by the focus centring below, the column's viewport tracking and
    // each row's trackRow, so centring can find a row by its key.
    val scroll = rememberLedgerKeyScroll()

    // Pop the check that just turned done: a spring scale, an outer ring and a haptic.
    var popped by remember { mutableStateOf<String?>(null) }
    var taps by remember { mutableIntStateOf(0) }
    // Seeded only once with the rows already done at first composition, so sets finished before
    // the view appeared never pop.
    var banked by remember { mutableStateOf(rows.filter { it.tone == LedgerTone.DONE }.map { it.identity }.toSet()) }
    // Reruns whenever the row list changes and diffs done identities against the last snapshot:
    // banked {a} and now {a, b} gives fresh {b}, so b pops. If several finish in one update, only
    // the first in set order pops.
    LaunchedEffect(rows) {
        val nowDone = rows.filter { it.tone == LedgerTone.DONE }.map { it.identity }.toSet()
        val fresh = nowDone - banked
        fresh.firstOrNull()?.let {
            popped = it
            taps += 1
            LedgerHaptics.success(view)
        }
        // The snapshot is replaced on every run, so a row that is unchecked and checked again
        // counts as fresh and pops a second time.
        banked = nowDone
    }
    // Keyed on popped, so a new pop cancels the pending delay and restarts it; setting the same
    // identity again does not change the key and does not extend the timer.
    LaunchedEffect(popped) {
        if (popped == null) return@LaunchedEffect
        delay(POP_MS)
        popped = null
    }

    // A freshly-focused cell is scrolled to the centre.
    LaunchedEffect(controller.editor.focus?.key) {
        // Runs whenever the focused cell key changes; motion is turned off when the theme asks for
        // reduced motion, and a null key is passed when nothing is focused.
        scroll.center(controller.editor.focus?.key, !theme.reduceMotion)
    }

    // The column is 12 dp taller than viewportHeight, matching its 12 dp top padding.
    Box(modifier.fillMaxWidth().extendUp(12.dp)) {
    Column(
        Modifier
            .fillMaxWidth()
            .height(viewportHeight + 12.dp)
            .trackViewport(scroll)
            .verticalScroll(scroll.state)
            .padding(horizontal = 12.dp)
            .padding(top = 12.dp),
        verticalArrangement = Arrangement.spacedBy(LedgerLayout.rowGap.dp),
    ) {
        val copy = state.copy
        rows.forEachIndexed { index, row ->
            val current = warm?.current == index
            Row(
                Modifier
                    .fillMaxWidth()
                    .height(LedgerLayout.warmRow.dp)
                    .trackRow(scroll, row.key)
                    .background(theme.ink.copy(alpha = if (current) 0.1f else 0.05f), RoundedCornerShape(22.dp))
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The row's state.copy drives display only, while the tap reports against actual,
                // the same state every controller call in this view receives.
                Check(row, current, index, copy, popped = popped == row.identity) {
                    controller.checkWarm(row.key, actual)
                }
                // Load and reps cells share the row width equally through weight(1f), and each
                // cell's focus is matched by row key plus field.
                listOf(LedgerField.LOAD, LedgerField.REPS).forEach { field ->
                    LedgerCellView(
                        field = field,
                        value = controller.pending.showing(row, state.editableRows).value(field),
                        big = true,
                        sizes = LedgerSizes(64.0, 32.0, 64.0, 32.0),
                        copy = copy,
                        editing = controller.editor.focus == LedgerCell(row.key, field),
                        entry = controller.editor.entry.takeIf {
                            // Only the focused cell receives the in-progress entry; every other
                            // cell gets null.
                            controller.editor.focus == LedgerCell(row.key, field)
                        },
                        faded = row.tone == LedgerTone.DONE,
                        spec = row.spec(field),
                        onTap = { controller.selectCell(LedgerCell(row.key, field), actual) },
                        onScrub = { controller.scrub(LedgerCell(row.key, field), it, actual) },
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight(), // fill the 64 dp row
                        unitLabel = row.countUnit,
                        columnTitle = row.countLabel,
                        underline = false,
                    )
                }
            }
        }
        // The after-line is placed after the last row inside the scrolling column, so it scrolls
        // with the list and appears only when warm.after is non-null.
        warm?.after?.let { label -> AfterLine(label) }
    }
    }
}

/**
 * Grows to 1.12 while popped unless motion is reduced; a damping ratio of 0.6 lets the spring
 * overshoot slightly on the way out and back, and clearing popped returns it to 1.
 */
@Composable
private fun Check(
    row: LedgerRow,
    current: Boolean,
    index: Int,
    copy: LedgerCopy,
    popped: Boolean,
    onClick: () -> Unit,
) {
    val theme = LocalLedgerTheme.current
    val done = row.tone == LedgerTone.DONE
    val scale by animateFloatAsState(
        targetValue = if (popped && !theme.reduceMotion) 1.12f else 1f,
        animationSpec = spring(dampingRatio = 0.6f, stiffness = 400f),
        label = "pop",
    )
    // The spoken label joins the warm-up word, the one-based set number and, when done, the
    // recorded word, e.g. index 0 done reads as warmup 1 recorded.
    LedgerKey(onClick = onClick, shape = CircleShape, pressScale = 0.95f, modifier = Modifier.size(46.dp).graphicsLayer { scaleX = scale; scaleY = scale }, hasBorder = false, contentDescription = "${copy.warmup} ${index + 1}${if (done) " ${copy.recorded}" else ""}") {
        // The fill appears only when done; the border is 0.7 alpha when done or current and 0.3
        // otherwise.
        Box(
            Modifier
                .size(46.dp)
                .background(if (done) theme.ink.copy(alpha = 0.12f) else Color.Transparent, CircleShape)
                .border(1.5.dp, theme.ink.copy(alpha = if (done) 0.7f else if (current) 0.7f else 0.3f), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // Tint steps down from full for done, to 0.92 for the current row, to 0.5 for pending
            // sets.
            LedgerIcon(
                LedgerGlyph.CHECK,
                size = 18.dp,
                tint = theme.ink.copy(alpha = if (done) 1f else if (current) 0.92f else 0.5f),
            )
            // The extra ring exists only while popped; graphicsLayer scales it to 1.24 so it draws
            // outside the 46 dp circle without changing layout, and with reduced motion it stays
            // flush with the border.
            if (popped) {
                Box(
                    Modifier
                        .size(46.dp)
                        .graphicsLayer {
                            val s = if (theme.reduceMotion) 1f else 1.24f
                            scaleX = s; scaleY = s
                        }
                        .border(1.5.dp, theme.ink.copy(alpha = 0.4f), CircleShape),
                )
            }
        }
    }
}

@Composable
private fun AfterLine(label: String) {
    val theme = LocalLedgerTheme.current
    Row(
        Modifier.fillMaxWidth().height(LedgerLayout.warmAfter.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The two hairlines share weight 1f, so the label stays centred however long it is.
        Box(Modifier.weight(1f).height(1.dp).background(theme.ink.copy(alpha = 0.16f)))
        LedgerText(label, 13f, LedgerWeight.MEDIUM, color = theme.muted, letterSpacing = 0.8f)
        Box(Modifier.weight(1f).height(1.dp).background(theme.ink.copy(alpha = 0.16f)))
    }
}

/** Header warm-up chip with the full ramp inline; once every set is done the chip loses its outline and gains a leading check. */
@Composable
fun LedgerWarmLine(warm: LedgerWarm, copy: LedgerCopy, onPick: () -> Unit) {
    val theme = LocalLedgerTheme.current
    // all returns true on an empty list, so a warm-up with no rows shows as finished.
    val allDone = warm.rows.all { it.tone == LedgerTone.DONE }
    // The whole line is a single click target without a ripple; semantics give it a button role
    // and the warm-up word as its description.
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 4.dp)
            .height(40.dp)
            .semantics { contentDescription = copy.warmup; role = Role.Button }
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = onPick)
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The outline is dropped once all sets are done, and the leading check and full-alpha
        // label mark completion instead.
        Row(
            Modifier
                .height(26.dp)
                .then(if (allDone) Modifier else Modifier.border(1.dp, theme.ink.copy(alpha = 0.34f), CircleShape))
                .padding(horizontal = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            val labelColor = theme.ink.copy(alpha = if (allDone) 1f else 0.62f)
            if (allDone) LedgerIcon(LedgerGlyph.CHECK, size = 10.dp, tint = labelColor)
            LedgerText(copy.warmup, 12f, LedgerWeight.BOLD, color = labelColor)
        }
        // Laid out right-to-left so the ramp packs to the end; each entry reads left-to-right again.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        Row(
            Modifier.weight(1f),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A dot separator precedes every entry but the first; under right-to-left layout the
            // first set sits at the far end, beside the caret.
            warm.rows.forEachIndexed { index, row ->
                if (index > 0) LedgerText("·", 12f, LedgerWeight.MEDIUM, color = theme.ink.copy(alpha = 0.24f))
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                LedgerText(summary(row, copy), 12f, LedgerWeight.MEDIUM, color = theme.muted)
                }
            }
        }
        }
        LedgerIcon(LedgerGlyph.CARET_LEFT, size = 12.dp, tint = theme.faint)
    }
}

/**
 * Count rows in reps, or with no unit, read load × reps, or reps alone without load; any other
 * unit reads load kg · reps unit, leaving out the load part when load is null.
 */
internal fun summary(row: LedgerRow, copy: LedgerCopy): String {
    val weight = row.load?.let { LedgerNumber.format(LedgerField.LOAD, it) }
    // A missing reps value becomes an empty string, so the load part is still printed.
    val reps = row.reps?.let { LedgerNumber.format(LedgerField.REPS, it) } ?: ""
    // Non-rep count rows read in their own unit.
    if (row.countUnit == null || row.countUnit == copy.repsUnit) {
        return if (weight != null) "$weight × $reps" else reps
    }
    return listOfNotNull(weight?.let { "$it ${copy.kg}" }, "$reps ${row.countUnit}")
        .joinToString(" · ")
}
