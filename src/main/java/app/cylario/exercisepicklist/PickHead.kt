/*
 * Draws the pick list's section heads, its trail bands of tappable rows, and its empty state,
 * using only foundation-level Compose (BasicText, Box, Row) rather than Material components.
 * PickHead and PickTrailBand both feed the private PickHeadRow, so a section head and a
 * trail-level head share one layout. Colours, text faces and glyphs are passed down with every
 * call, and no state is shared between calls except each tappable element's own interaction
 * source. Taps leave through callbacks: onPress gets a row id and onClear gets no arguments.
 */
package app.cylario.exercisepicklist

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

/**
 * `PickHead` — a full-width title band with a bottom hairline, in the screen's head type.
 */
@Composable
fun PickHead(section: PickSection, colors: PickColors, faces: PickFaces, glyphs: PickGlyphs) {
    // Unpacks the section into flat arguments so PickTrailBand can reuse the same row and pass
    // null for the parts it never shows.
    PickHeadRow(
        title = section.title,
        star = section.star,
        glyph = section.glyph,
        hint = section.hint,
        count = section.count,
        waitingLabel = section.waitingLabel,
        c = colors,
        f = faces,
        g = glyphs,
    )
}

/**
 * The outer Box stacks the padded content row and a 1dp hairline pinned to BottomStart, so the
 * border sits on top of the row's bottom padding without adding height.
 */
@Composable
private fun PickHeadRow(
    title: String,
    star: Boolean,
    glyph: String?,
    hint: String?,
    count: Int?,
    waitingLabel: String?,
    c: PickColors,
    f: PickFaces,
    g: PickGlyphs,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(c.card.copy(alpha = 0.9f)),
        contentAlignment = Alignment.TopStart,
    ) {
        // Merging descendants makes the whole head a single accessibility heading node instead of
        // separate star, title and count nodes.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = PickStyle.edge, top = 10.dp, end = PickStyle.edge, bottom = 8.dp)
                .semantics(mergeDescendants = true) {
                    heading()
                    // When waitingLabel is set, the heading is announced with it instead of the
                    // visible title; when it is null, the title is used.
                    contentDescription = waitingLabel ?: title
                },
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(PickStyle.gap),
        ) {
            // Starred sections carry a star disc in the brand colour.
            if (star) {
                // The disc is PickStyle.starDisc square with a 15% brand tint, and the count
                // capsule below reuses that size as its minimum height so both line up.
                Box(
                    modifier = Modifier
                        .size(PickStyle.starDisc)
                        .background(c.brand.copy(alpha = 0.15f), CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    // The star is drawn in the head face, tinted with the brand colour.
                    BasicText(text = "★", style = f.head(c.brand))
                }
            }

            // The section's glyph, when the glyph set has a shape for it.
            g.shape(glyph)?.let { shape ->
                GlyphMark(path = shape, color = c.muted, iconSize = PickStyle.headIcon)
            }

            // weight(1f) gives the title all the width left over, which pushes any hint and count
            // to the end edge; a long title is cut to one line with an ellipsis.
            BasicText(
                text = title,
                modifier = Modifier.weight(1f),
                style = f.head(c.foreground),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )

            // Optional hint text after the title.
            if (hint != null) BasicText(text = hint, style = f.sub(c.muted))

            // The count in a capsule.
            if (count != null) {
                // Only the height has a minimum; the 6dp side padding lets the capsule widen, so a
                // count of 128 gives a wider pill than a count of 3.
                Box(
                    modifier = Modifier
                        .heightIn(min = PickStyle.starDisc)
                        .background(c.foreground.copy(alpha = 0.06f), CircleShape)
                        .padding(horizontal = 6.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // Only a null count hides the capsule, so a count of 0 still shows "0".
                    BasicText(text = count.toString(), style = f.head(c.muted))
                }
            }
        }

        // The hairline bottom border.
        Box(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .fillMaxWidth()
                .height(1.dp)
                .background(c.border),
        )
    }
}

/**
 * `PickTrailBand` — a full-width band that heads one trail level with its title and row count,
 * then lists its rows as pickable rows separated by hairlines.
 *
 * Every row goes through [onPress] with the row's id. A row is an icon tile, the name, the sub
 * line, a trailing chevron (mirrored in right-to-left layouts), and a [PickStyle.rowY] vertical pad.
 */
@Composable
fun PickTrailBand(trail: PickTrail, colors: PickColors, faces: PickFaces, glyphs: PickGlyphs, onPress: (String) -> Unit) {
    // Keyed on colors.muted, so the chevron vector is rebuilt only when that colour changes;
    // pickGlyph can yield null, which is checked before drawing.
    val chevron = remember(colors.muted) { pickGlyph("chevron.forward", colors.muted) }
    // Read once per composition and used below to mirror the chevron.
    val layoutDir = LocalLayoutDirection.current
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The trail head never shows the star, glyph or hint.
        PickHeadRow(title = trail.title, star = false, glyph = null, hint = null, count = trail.rows.size,
            waitingLabel = null, c = colors, f = faces, g = glyphs)

        // Separators go only before rows after the first, so three rows get two hairlines; an
        // empty list shows just the head with a count of 0.
        trail.rows.forEachIndexed { i, row ->
            if (i > 0) PickSeparator(colors)
            // The row owns its interaction source so the press dimming and the click share it.
            val interaction = remember { MutableInteractionSource() }
            // Reading the pressed state as a value recomposes the row on press and release, which
            // drives the 0.7 alpha dimming.
            val pressed = interaction.collectIsPressedAsState().value
            // indication is null, so the alpha dim is the only press feedback; the merged label
            // gives the whole row a single spoken description.
            val rowMod = Modifier
                .fillMaxWidth()
                .alpha(if (pressed) PickStyle.PRESSED_ALPHA else 1f)
                .semantics(mergeDescendants = true) { contentDescription = row.label }
                .clickable(interactionSource = interaction, indication = null, role = Role.Button) { onPress(row.id) }
            // The padding is added after the clickable, so the tap target includes the edge and
            // PickStyle.rowY padding and not just the content.
            Row(
                modifier = rowMod.padding(horizontal = PickStyle.edge, vertical = PickStyle.rowY),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(PickStyle.gap),
            ) {
                PickThumb(image = row.image, code = row.glyph, glyphs = glyphs, colors = colors)

                // The weighted text column takes the width between the thumb and the chevron; the
                // name is one ellipsised line, while the sub line can wrap.
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp),
                    horizontalAlignment = Alignment.Start) {
                    BasicText(text = row.name, style = faces.name(colors.foreground), maxLines = 1,
                        overflow = TextOverflow.Ellipsis)
                    BasicText(text = row.sub, style = faces.sub(colors.muted))
                }

                if (chevron != null) {
                    // A scaleX of -1 flips the chevron horizontally in right-to-left layouts; it
                    // has no content description because the row's merged label already covers it.
                    Image(
                        imageVector = chevron,
                        contentDescription = null,
                        modifier = Modifier
                            .size(14.dp)
                            .scale(scaleX = if (layoutDir == LayoutDirection.Rtl) -1f else 1f, scaleY = 1f),
                    )
                }
            }
        }
    }
}

/**
 * `PickEmptyView` — the empty state's title and body with a centred clear button.
 */
@Composable
fun PickEmptyView(empty: PickEmpty, colors: PickColors, faces: PickFaces, onClear: () -> Unit) {
    // The empty state's single button owns this interaction source, so the press dimming and the
    // click read the same presses.
    val interaction = remember { MutableInteractionSource() }
    val pressed = interaction.collectIsPressedAsState().value
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 32.dp, vertical = 40.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        BasicText(text = empty.title, style = faces.name(colors.foreground).copy(textAlign = TextAlign.Center))
        BasicText(text = empty.body, style = faces.sub(colors.muted).copy(textAlign = TextAlign.Center))
        // Capsule pill button, min-height 36, mutedFill, pressed dims; padding-h 16.
        val pillSize = 36.dp
        // alpha comes before background, so the fill dims along with the label; padding follows
        // clickable, so the 16dp sides are tappable too.
        Box(
            modifier = Modifier
                .heightIn(min = pillSize)
                .alpha(if (pressed) PickStyle.PRESSED_ALPHA else 1f)
                .background(colors.mutedFill, CircleShape)
                .clickable(interactionSource = interaction, indication = null, role = Role.Button, onClick = onClear)
                .padding(horizontal = 16.dp),
            contentAlignment = Alignment.Center,
        ) {
            // The button label uses the name face in the foreground colour, with no fixed width,
            // so the pill grows with the text.
            BasicText(text = empty.clear, style = faces.name(colors.foreground))
        }
    }
}
