/*
 * Draws a program day as a vertical list of exercise rows, with the optional header above them.
 * DayExerciseList walks the blocks. A captioned block goes to SupersetFrame, and any other block's
 * rows go straight to DayRowView. Both paths end in DayRowContent, which lays out the picture with
 * its PositionBadge, the name and cue lines, and the figure column. A tap sends the row's id back
 * up through onExercise, captured in a per-row lambda. The only remembered state is the bolt glyph
 * and each clickable row's interaction source.
 */
package app.cylario.programdaypager

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.layout
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.offset

/**
 * The day's structure rendered as rows: plain rows, and superset blocks drawn
 * inside a frame with their caption.
 */

/** The exercises, as rows. [onExercise] is called with the tapped row's id. */
@Composable
internal fun DayExerciseList(
    blocks: List<DayBlock>,
    header: String?,
    colors: DayColors,
    faces: DayFaces,
    onExercise: (String) -> Unit,
) {
    // Adds 4dp between the header, each frame and each loose row.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // When the header is null, nothing is emitted, so no empty text and no extra spacing gap
        // appear.
        if (header != null) {
            BasicText(
                header,
                modifier = Modifier.padding(vertical = DayStyle.rowY),
                style = faces.sub(colors.muted),
            )
        }
        // Uncaptioned rows are emitted directly into this column, so they get the 4dp spacing
        // between them. Captioned rows are grouped inside one frame instead.
        blocks.forEach { block ->
            if (block.caption != null) SupersetFrame(block.caption, block.rows, colors, faces, onExercise)
            else block.rows.forEach { DayRowView(it, colors, faces) { onExercise(it.id) } }
        }
    }
}

/**
 * One frame around a superset block: a bolt and the label, then its rows, on a
 * tinted fill with a brand-coloured outline.
 */
@Composable
private fun SupersetFrame(
    label: String,
    rows: List<DayRow>,
    colors: DayColors,
    faces: DayFaces,
    onExercise: (String) -> Unit,
) {
    val shape = RoundedCornerShape(DayStyle.frameRadius)
    val bolt = remember(colors.brand) {
        dayGlyph("bolt.fill", colors.brand, 10)
    }
    // Order matters here. The vertical padding stays outside the frame, and growSideways widens
    // what follows. The background and border then cover the widened area, and the inner start and
    // end padding of frameInset pulls the rows back to the same x as unframed rows. The frame
    // overhangs both edges while its contents stay aligned.
    Column(
        modifier = Modifier
            .padding(vertical = 4.dp)
            .growSideways(DayStyle.frameInset)
            .background(colors.brand.copy(alpha = 0.05f), shape)
            .border(BorderStroke(1.dp, colors.brand.copy(alpha = 0.3f)), shape)
            .padding(start = DayStyle.frameInset, end = DayStyle.frameInset, bottom = 2.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.padding(start = 4.dp, top = 8.dp, end = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Without a glyph, the label is shown alone. The image has no description because the
            // label text carries the meaning.
            if (bolt != null) Image(bolt, contentDescription = null, modifier = Modifier.size(10.dp))
            BasicText(label, style = faces.small(colors.brand))
        }
        // This column sets no spacing, so framed rows sit tighter together than the 4dp used for
        // loose rows.
        rows.forEach { DayRowView(it, colors, faces) { onExercise(it.id) } }
    }
}

/**
 * Measures the child [extra] wider on each side and places it shifted left by
 * [extra], so it reaches past the parent's edges while reporting the parent's
 * maximum width.
 */
private fun Modifier.growSideways(extra: Dp): Modifier =
    layout { measurable, constraints ->
        val px = extra.roundToPx()
        // offset adds 2*px to both the minimum and maximum width. If extra rounds to 24 px and
        // maxWidth is 300 px, the child may measure up to 348 px.
        val placeable = measurable.measure(constraints.offset(horizontal = px * 2))
        // The reported width is always the parent's maxWidth, whatever the child measured. Placing
        // at -px splits the overhang evenly: in the 24 px example, the child spans -24 to 324.
        layout(constraints.maxWidth, placeable.height) { placeable.place(-px, 0) }
    }

/**
 * One exercise row: clickable when [DayRow.door] says so, otherwise plain.
 *
 * Only the clickable row is a button. The plain row stays a labelled, merged
 * group for accessibility but offers no activation.
 */
@Composable
private fun DayRowView(row: DayRow, colors: DayColors, faces: DayFaces, onClick: () -> Unit) {
    // Plain rows get merged semantics with the label but no click handler and no press dimming.
    // Returning early also means no interaction source is remembered for them.
    if (!row.door) {
        Box(
            modifier = Modifier.semantics(mergeDescendants = true) {
                contentDescription = row.accessibilityLabel
            },
            contentAlignment = Alignment.TopStart,
        ) { DayRowContent(row, colors, faces) }
        return
    }
    // The same source is passed to clickable, so collectIsPressedAsState observes this row's
    // presses, and remember keeps it across recompositions.
    val interaction = remember { MutableInteractionSource() }
    // Because the indication below is null, this alpha change is the only visual press feedback.
    val pressed = interaction.collectIsPressedAsState().value
    Box(
        modifier = Modifier
            // Dims while pressed.
            .alpha(if (pressed) DayStyle.PRESSED_ALPHA else 1f)
            .semantics(mergeDescendants = true) { contentDescription = row.accessibilityLabel }
            .clickable(
                interactionSource = interaction,
                indication = null,
                onClickLabel = row.openHint,
                role = Role.Button,
                onClick = onClick,
            ),
        contentAlignment = Alignment.TopStart,
    ) { DayRowContent(row, colors, faces) }
}

/** A row's body: the picture, the name and cues, the figure. Shared by both row kinds. */
@Composable
private fun DayRowContent(row: DayRow, colors: DayColors, faces: DayFaces) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = DayStyle.rowY),
        horizontalArrangement = Arrangement.spacedBy(DayStyle.rowGap),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The badge hangs off the picture's top-left corner.
        Box(modifier = Modifier.size(DayStyle.picWidth, DayStyle.picHeight)) {
            // Prep rows fall back to the "figure.walk" placeholder and all others to "dumbbell".
            // matchParentSize fills the fixed box, and the clip rounds the corners.
            DayPicture(
                row.image,
                fallback = if (row.prep) "figure.walk" else "dumbbell",
                width = DayStyle.picWidth,
                height = DayStyle.picHeight,
                colors = colors,
                modifier = Modifier
                    .matchParentSize()
                    .clip(RoundedCornerShape(DayStyle.picRadius)),
            )
            // The badge is aligned top-start, then moved 5dp up and towards the start so it overlaps
            // outside the picture box. offset mirrors that shift in right-to-left layouts, where
            // the start is the right.
            PositionBadge(
                row.position, colors, faces,
                Modifier.align(Alignment.TopStart).offset(
                    x = (-5).dp, y = (-5).dp,
                ),
            )
        }
        // weight(1f) gives this column whatever width is left after the picture and the figure
        // column. Long names therefore ellipsize at two lines instead of pushing the figure aside.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            BasicText(
                row.name,
                style = faces.name(colors.foreground),
                overflow = TextOverflow.Ellipsis, maxLines = 2,
            )
            // The muscles line is emitted only when present and is capped at one line.
            row.muscles?.let {
                BasicText(
                    it, style = faces.sub(colors.muted),
                    overflow = TextOverflow.Ellipsis, maxLines = 1,
                )
            }
            // The ramp-up cue works the same way: omitted when null, capped at one line.
            row.rampUp?.let {
                BasicText(
                    it, style = faces.sub(colors.muted),
                    overflow = TextOverflow.Ellipsis, maxLines = 1,
                )
            }
        }
        // This column is unweighted, so it takes its natural width before the weighted text column
        // gets the rest.
        Column(
            horizontalAlignment = Alignment.End,
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            BasicText(
                row.figure, style = faces.figure(colors.foreground),
                overflow = TextOverflow.Ellipsis, maxLines = 2,
            )
            // The detail line under the figure is optional and, like the cues, capped at one line.
            row.detail?.let {
                BasicText(
                    it, style = faces.sub(colors.muted),
                    overflow = TextOverflow.Ellipsis, maxLines = 1,
                )
            }
        }
    }
}

/** The round position badge at the picture's corner, with a card-coloured rim. */
@Composable
private fun PositionBadge(
    text: String,
    colors: DayColors,
    faces: DayFaces,
    modifier: Modifier,
) {
    // The circle is filled with the background colour and ringed with a 2dp rim in the card
    // colour, which sets it apart from the picture it overlaps.
    Box(
        modifier = modifier
            .size(DayStyle.badge)
            .background(colors.background, CircleShape)
            .border(BorderStroke(2.dp, colors.card), CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        // The text is held to one line inside the fixed badge size, centered by the box.
        BasicText(text, style = faces.small(colors.foreground), maxLines = 1)
    }
}
