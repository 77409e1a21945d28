/*
 * Draws one row of the pick list, the pulsing placeholder shown while rows load, and the thin
 * divider between rows. PickRowView splits a row into two parts. The wide area opens the item, and
 * the selection control at the end toggles it. Both sit on one background that fades to the
 * selected card colour. Each text or label is taken from the row first and falls back to the item.
 * highlighted builds the name with the matched span in bold.
 */
package app.cylario.exercisepicklist

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp

// The list row, the loading placeholder row and the separator.
@Composable
fun PickRowView(item: PickItem, row: PickRow, withMuscle: Boolean, isSelected: Boolean,
                disabled: Boolean, radio: Boolean, colors: PickColors, faces: PickFaces,
                glyphs: PickGlyphs, reduceMotion: Boolean, onOpen: () -> Unit, onToggle: () -> Unit) {
    // The row's own note wins; otherwise the item's subtitle is used, in its muscle variant when
    // withMuscle is set. A null result means no second text line is drawn.
    val note = row.note ?: if (withMuscle) item.subWithMuscle else item.sub
    // Remembered so the same source survives recomposition; clickable reports presses into it and
    // collectIsPressedAsState reads them back for the dimming below.
    val source = remember { MutableInteractionSource() }

    val isPressed by source.collectIsPressedAsState()
    // Fades over 300 ms between transparent and the selected card colour each time isSelected
    // changes.
    val cardColor by animateColorAsState(if (isSelected) colors.cardSelected else Color.Transparent,
        tween(PickStyle.SELECT_FADE_MS), label = "select")
    // The end padding leaves room so the control's touch target lines up with the edge.
    Row(modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min).background(cardColor)
        .padding(end = PickStyle.edge - (PickStyle.controlTarget - PickStyle.control) / 2),
        horizontalArrangement = Arrangement.spacedBy(PickStyle.gap)) {
        // A bare clickable with no indication: the press is shown by dimming the row instead.
        Row(modifier = Modifier.weight(1f).alpha(if (isPressed) PickStyle.PRESSED_ALPHA else 1f).semantics(mergeDescendants = true) {
                // With descendants merged, accessibility services treat the name, note and
                // selected state as one node, announced as a button.
                contentDescription = item.name
                selected = isSelected
            }
            .clickable(interactionSource = source, indication = null, onClickLabel = row.openHint ?: item.openHint,
                role = Role.Button, onClick = onOpen)
            .padding(start = PickStyle.edge, top = PickStyle.rowY, bottom = PickStyle.rowY),
            horizontalArrangement = Arrangement.spacedBy(PickStyle.gap),
            verticalAlignment = Alignment.CenterVertically) {
            PickThumb(item.image, item.glyph, glyphs, colors)
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start) {
                BasicText(highlighted(item.name, row.highlight, faces, colors.foreground),
                    overflow = TextOverflow.Ellipsis, maxLines = 1)
                note?.let {
                    BasicText(it, style = faces.sub(colors.muted),
                        overflow = TextOverflow.Ellipsis, maxLines = 1)
                }
            }
        }
        // The control is a sibling of the clickable area, not inside it, so a toggle never also
        // fires onOpen.
        PickControl(radio = radio, checked = isSelected, disabled = disabled,
            label = row.selectLabel ?: item.selectLabel, colors = colors, instant = reduceMotion, onClick = onToggle)
    }
}

/**
 * The bold face is applied only when range holds exactly two numbers; null or any other size
 * yields the plain name.
 */
private fun highlighted(name: String, range: List<Int>?, faces: PickFaces, color: Color): AnnotatedString {
    val base = faces.name(color).toSpanStyle()
    if (range != null && range.size == 2) {
        // Clamping keeps both substring bounds valid. For "Squat" with [1, 10], start is 1 and end
        // becomes 5, so "S" stays plain and "quat" is bold. With [4, 2], end is raised to 4 and
        // the bold span is empty.
        val start = range[0].coerceIn(0, name.length)
        val end = range[1].coerceIn(start, name.length)
        // Only the matched span changes face.
        return buildAnnotatedString {
            withStyle(base) { append(name.substring(0, start)) }
            withStyle(base.copy(fontFamily = faces.bold)) { append(name.substring(start, end)) }
            withStyle(base) { append(name.substring(end)) }
        }
    }
    return buildAnnotatedString { withStyle(base) { append(name) } }
}

@Composable
fun PickSeparator(colors: PickColors) {
    // The inset start lines the divider up with the row content rather than the screen edge.
    Box(Modifier.padding(start = PickStyle.edge).fillMaxWidth().height(1.dp).background(colors.border))
}

// Placeholder name widths, cycled by row index.
private val NAME_WIDTHS = listOf(144.dp, 112.dp, 128.dp)

@Composable
fun PickPlaceholderRow(index: Int, colors: PickColors, reduceMotion: Boolean) {
    val transition = rememberInfiniteTransition(label = "skeleton")
    // Alpha runs from 1 to 0.5 over 900 ms and back, repeating. When reduceMotion is true both ends are 1,
    // so the row stays steady while the transition keeps running.
    val dim by transition.animateFloat(1f, if (reduceMotion) 1f else 0.5f,
        infiniteRepeatable(tween(900), RepeatMode.Reverse), "dim")
    Row(Modifier.fillMaxWidth()
        .padding(horizontal = PickStyle.edge, vertical = PickStyle.rowY)
        .alpha(dim)
        .clearAndSetSemantics {},   // hidden from accessibility services
        horizontalArrangement = Arrangement.spacedBy(PickStyle.gap),
        verticalAlignment = Alignment.CenterVertically) {
        // Stands in for the thumbnail.
        Box(Modifier.size(PickStyle.picWidth, PickStyle.picHeight)
            .background(colors.mutedFill, RoundedCornerShape(PickStyle.picRadius)))
        // Two rounded bars mimic the name line and the shorter note line.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start) {
            // The index picks a width in turn, so row 4 gets 112.dp. This varies neighbouring rows
            // so the list doesn't look uniform.
            Box(Modifier.size(NAME_WIDTHS[index % 3], 14.dp).background(colors.mutedFill, CircleShape))
            Box(Modifier.size(64.dp, 10.dp).background(colors.mutedFill, CircleShape))
        }
        // Stands in for the selection control.
        Box(Modifier.size(PickStyle.control).background(colors.mutedFill, CircleShape))
    }
}
