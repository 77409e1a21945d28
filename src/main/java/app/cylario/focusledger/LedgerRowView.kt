/*
 * Draws the set log's column heading and its set rows in Compose, with every colour taken from
 * LocalLedgerTheme. LedgerColumnHead and LedgerRowView use the same 48dp set column, 6dp gaps and
 * two equal-weight columns, so header labels sit above the chip, load and reps. A row shows either
 * two editable cells or, while a rest is given, the rest view with its progress along the bottom
 * edge. Taps, scrubs and removal go out only through callbacks, and the one piece of local state
 * is whether a row's remove menu is open.
 */
package app.cylario.focusledger

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import kotlin.math.min

/** The per-set column heading. */
@Composable
fun LedgerColumnHead(copy: LedgerCopy) {
    val theme = LocalLedgerTheme.current
    // Widths and spacing must stay in step with LedgerRowView: 48dp for the set label, then load
    // and reps at weight 1f each, spaced 6dp.
    Row(
        modifier = Modifier.fillMaxWidth().height(LedgerLayout.columnHead.dp).padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        LedgerText(
            copy.columnSet,
            10f,
            LedgerWeight.MEDIUM,
            theme.muted,
            modifier = Modifier.width(48.dp),
            align = TextAlign.Center,
        )
        LedgerText(
            copy.columnLoad,
            10f,
            LedgerWeight.MEDIUM,
            theme.muted,
            modifier = Modifier.weight(1f),
            align = TextAlign.Center,
        )
        LedgerText(
            copy.columnReps,
            10f,
            LedgerWeight.MEDIUM,
            theme.muted,
            modifier = Modifier.weight(1f),
            align = TextAlign.Center,
        )
    }
}

/**
 * One set row: the set chip (tap = [onPick], long-press = remove menu when [onRemove] is given)
 * and either its load/reps cells or, while [rest] is set, the rest view.
 *
 * [field] is the one being edited; only that cell receives [complete].
 */
@Composable
fun LedgerRowView(
    row: LedgerRow,
    big: Boolean,
    sizes: LedgerSizes,
    copy: LedgerCopy,
    field: LedgerField?,
    complete: LedgerEntry?,
    rest: LedgerRest?,
    onTap: (LedgerField) -> Unit,
    onScrub: (LedgerField, Double) -> Unit,
    onAddRest: () -> Unit,
    onPick: () -> Unit,
    onRemove: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    val theme = LocalLedgerTheme.current
    // The active (big) row is taller, filled and rounded at 24dp; other rows are transparent with
    // square corners at the doneRow height.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height((if (big) sizes.liveRow else sizes.doneRow).dp)
            .background(
                if (big) theme.rowBig else Color.Transparent,
                RoundedCornerShape(if (big) 24.dp else 0.dp),
            ),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().fillMaxHeight(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Remembered per row, so each row's menu opens and closes on its own; it is cleared
            // both on dismiss and after a removal is chosen.
            val removeOpen = remember { mutableStateOf(false) }

            // The chip box is disabled for the NEXT tone, which blocks both tap and long-press;
            // with no onRemove, onLongClick is null, so long-press does nothing.
            Box(
                modifier = Modifier
                    .width(48.dp)
                    .fillMaxHeight()
                    .semantics(mergeDescendants = true) {
                        // Merged semantics read the column name plus the row label as one button,
                        // since the chip's own text is only the label.
                        contentDescription = "${copy.columnSet} ${row.label}"
                        role = Role.Button
                    }
                    .combinedClickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        enabled = row.tone != LedgerTone.NEXT,
                        onLongClick = onRemove?.let { { removeOpen.value = true } },
                        onClick = onPick,
                    ),
                contentAlignment = Alignment.Center,
            ) {
                Chip(row, big, sizes, copy)
                // The popup is placed inside the chip box, so it is anchored to the chip; checking
                // onRemove also lets it be called without a null assertion.
                if (removeOpen.value && onRemove != null) {
                    RemoveMenu(copy.delete, onDismiss = { removeOpen.value = false }) {
                        // The flag is cleared before onRemove runs, so the menu is already closed
                        // when the caller removes the row.
                        removeOpen.value = false
                        onRemove()
                    }
                }
            }

            // The rest view takes the whole width beside the chip, replacing both cells for as
            // long as rest is non-null.
            if (rest != null) {
                LedgerRestView(rest, sizes, onTap, onAddRest, Modifier.weight(1f).fillMaxHeight())
            } else {
                // LOAD then REPS fills the columns left to right in the header's order, and each
                // cell gets its value and spec for that field.
                for (which in listOf(LedgerField.LOAD, LedgerField.REPS)) {
                    // Only the cell equal to field is marked as edited and given complete; the
                    // other receives null, so one completion never shows in two cells.
                    LedgerCellView(
                        which,
                        row.value(which),
                        big,
                        sizes,
                        copy,
                        field == which,
                        if (field == which) complete else null,
                        row.tone == LedgerTone.NEXT,
                        row.spec(which),
                        onTap = { onTap(which) },
                        onScrub = { onScrub(which, it) },
                        modifier = Modifier.weight(1f).fillMaxHeight(),
                        unitLabel = row.countUnit,
                        columnTitle = row.countLabel,
                    )
                }
            }
        }
        // Drawn in the outer Box, the progress overlays the bottom of the whole row rather than
        // taking space in the Row.
        if (rest != null) LedgerRestProgress(rest, Modifier.align(Alignment.BottomCenter))
    }
}

/** The set chip: a tinted fill when done, otherwise a ring that is dashed for the next set. */
@Composable
private fun Chip(row: LedgerRow, big: Boolean, sizes: LedgerSizes, copy: LedgerCopy) {
    val theme = LocalLedgerTheme.current
    // Big chips are 34dp; otherwise min(28, doneRow minus 14 when added). With doneRow 40, an
    // added row gets 26dp and a plain row 28dp, leaving room for the caption below.
    val size = (if (big) LedgerStyle.chipBig else min(LedgerStyle.chip, sizes.doneRow.toFloat() - if (row.added) LedgerStyle.addedCaptionRoom else 0f)).dp
    val done = row.tone == LedgerTone.DONE
    // LIVE is at full strength; any other not-done tone is faint.
    val edge = when {
        // A done chip has no ring; its tinted fill marks it instead.
        done -> Color.Transparent
        else -> theme.brand.copy(alpha = if (row.tone == LedgerTone.LIVE) 1f else 0.4f)
    }

    Column(
        verticalArrangement = Arrangement.spacedBy(2.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The key colour is painted first as a base, and the 18% brand tint for done sets is
        // layered on top of it.
        Box(
            modifier = Modifier
                .size(size)
                .background(theme.key, CircleShape)
                .background(
                    if (done) theme.brand.copy(alpha = 0.18f) else Color.Transparent,
                    CircleShape,
                )
                .drawBehind {
                    // The stroke is centred on the radius, so taking off the stroke width keeps it
                    // inside the box: a 34dp chip gets a 16.25dp radius, whose outer edge reaches
                    // 17dp.
                    drawCircle(
                        color = edge,
                        radius = (this.size.minDimension - 1.5.dp.toPx()) / 2,
                        style = Stroke(
                            width = 1.5.dp.toPx(),
                            pathEffect = if (row.tone == LedgerTone.NEXT) {
                                // 3dp dashes with 3dp gaps make the ring dashed for the next set
                                // only; every other tone draws a solid ring.
                                PathEffect.dashPathEffect(
                                    floatArrayOf(3.dp.toPx(), 3.dp.toPx()),
                                )
                            } else {
                                null
                            },
                        ),
                    )
                },
            contentAlignment = Alignment.Center,
        ) {
            // Small chips scale the label to half the chip size, capped at 12.5: a 26dp chip gives
            // 12.5 (13 capped), a 20dp chip gives 10.
            LedgerText(
                row.label,
                if (big) 14f else min(12.5f, size.value * 0.5f),
                LedgerWeight.BOLD,
                if (done) theme.ink else theme.brand,
            )
        }
        // This caption is what the 14dp taken off the chip size leaves room for.
        if (row.added) LedgerText(copy.added, LedgerStyle.addedCaption, LedgerWeight.SEMIBOLD, theme.brand)
    }
}

@Composable
private fun RemoveMenu(label: String, onDismiss: () -> Unit, onRemove: () -> Unit) {
    val theme = LocalLedgerTheme.current
    // onDismissRequest only closes the menu; nothing is removed unless the row itself is tapped.
    Popup(onDismissRequest = onDismiss) {
        // The entire pill is a single click target with the default indication, and one tap
        // triggers the removal.
        Row(
            modifier = Modifier
                .background(theme.surface, RoundedCornerShape(14.dp))
                .border(1.dp, theme.hairline, RoundedCornerShape(14.dp))
                .combinedClickable(onClick = onRemove)
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            LedgerIcon(LedgerGlyph.MINUS_CIRCLE, 18.dp, theme.ink)
            LedgerText(label, 14f, LedgerWeight.MEDIUM, theme.ink)
        }
    }
}
