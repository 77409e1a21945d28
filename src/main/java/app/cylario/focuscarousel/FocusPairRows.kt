/*
 * Lays out one fixed-height row per model, and each row holds a round mark, a name column and a
 * strip of figures. Every tap is sent out through FocusPairActions with the row's list index, and
 * nothing here changes the models. The lit, banked, dimmed and open looks therefore only change
 * when the caller passes updated rows back in. The focused flag gates every click. A figure that
 * flies hides its own text while its field opens and reports where it sits on screen, in dp, so
 * the opener can start from there.
 */
package app.cylario.focuscarousel

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

/**
 * Rows are centred vertically with 9dp gaps, and the index each row sends back is simply its
 * position in the list.
 */
@Composable
fun FocusPairRows(
    rows: List<FocusPairRowModel>,
    focused: Boolean,
    theme: FocusTheme,
    actions: FocusPairActions,
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(PairRow.GAP.dp, Alignment.CenterVertically),
    ) {
        rows.forEachIndexed { rowIndex, row ->
            FocusPairRow(row, rowIndex, focused, theme, actions)
        }
    }
}

@Composable
private fun FocusPairRow(
    row: FocusPairRowModel,
    rowIndex: Int,
    focused: Boolean,
    theme: FocusTheme,
    actions: FocusPairActions,
) {
    // This value is used as the thickness of both the row border and the dividers between figures.
    val pixel = rememberPixel().dp
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(PairRow.HEIGHT.dp)
            .alpha(if (row.dimmed) 0.4f else 1f)
            .background(
                color = theme.cardTint.copy(alpha = if (row.lit) 0.14f else 0.06f),
                shape = RoundedCornerShape(PairRow.RADIUS.dp),
            )
            .border(
                BorderStroke(pixel, theme.hairline.copy(alpha = if (row.lit) 0.24f else 0.16f)),
                shape = RoundedCornerShape(PairRow.RADIUS.dp),
            )
            .padding(horizontal = PairRow.PAD_X.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Mark(row, rowIndex, focused, theme, actions.log)
        // The weight of 1f gives the name column all the width the mark and figures leave.
        // Lighting is off once the row is lit, so tapping a lit row does nothing. The click lambda
        // is remembered per rowIndex and actions.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .plainClickable(
                    enabled = focused && !row.lit,
                    row.nameHint,
                    onClick = remember(rowIndex, actions) { { actions.light(rowIndex) } },
                )
                .semantics(mergeDescendants = true) {
                    // The merged text is announced as a single button whose selected state follows
                    // lit.
                    contentDescription = row.nameLabel
                    role = Role.Button
                    selected = row.lit
                },
            verticalArrangement = Arrangement.spacedBy(2.dp, Alignment.CenterVertically),
        ) {
            FocusText(row.name, theme, "focus-pair-name", FocusWeight.Bold, theme.ink)
            // When muscle is null only the name is drawn, and the column centres it alone.
            row.muscle?.let {
                FocusText(
                    it,
                    theme,
                    "focus-pair-meta",
                    FocusWeight.Regular,
                    theme.ink.copy(alpha = 0.62f),
                    maxLines = 1,
                )
            }
        }
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A divider goes before every figure but the first, so three figures get two dividers.
            row.figures.forEachIndexed { figureIndex, figure ->
                if (figureIndex > 0) {
                    Box(
                        modifier = Modifier
                            .padding(horizontal = 3.dp)
                            .width(pixel)
                            .height(34.dp)
                            .background(theme.hairline.copy(alpha = 0.16f)),
                    )
                }
                FocusPairFigure(figure, rowIndex, focused, theme, actions.open)
            }
        }
    }
}

@Composable
private fun Mark(
    row: FocusPairRowModel,
    rowIndex: Int,
    focused: Boolean,
    theme: FocusTheme,
    onLog: (Int) -> Unit,
) {
    // The fill is brand when banked. The ring appears only on a row that is lit but not banked.
    // The mark is clickable whenever focused, whatever state it is in, and sends the row index to
    // onLog.
    Box(
        modifier = Modifier
            .size(PairRow.MARK.dp)
            .clip(CircleShape)
            .background(if (row.banked) theme.brand else theme.cardTint.copy(alpha = 0.12f))
            .then(
                if (row.banked || !row.lit) Modifier
                else Modifier.border(1.5.dp, theme.ink.copy(alpha = 0.55f), CircleShape),
            )
            .plainClickable(
                enabled = focused,
                onClick = remember(rowIndex, onLog) { { onLog(rowIndex) } },
            )
            .semantics(mergeDescendants = false) {
                contentDescription = row.markLabel
                selected = row.banked
            },
        contentAlignment = Alignment.Center,
    ) {
        // A banked row shows a check and any other row shows its letter, so the two never appear
        // together.
        if (row.banked) {
            FocusGlyphImage(FocusGlyph.Check, theme.onBrand, 12.dp)
        } else {
            FocusText(
                row.letter,
                theme,
                role = "xs",
                weight = FocusWeight.Bold,
                color = theme.ink.copy(alpha = 0.72f),
                maxLines = 1,
            )
        }
    }
}

@Composable
private fun FocusPairFigure(
    figure: FocusPairFigureModel,
    rowIndex: Int,
    focused: Boolean,
    theme: FocusTheme,
    onOpen: (FocusFieldOpen) -> Unit,
) {
    // The density converts the anchor's pixel bounds into the dp values that FocusFieldOpen
    // carries.
    val density = LocalDensity.current.density
    // A word figure is never clickable and is announced as an image instead of a button.
    val word = figure.field == "word"
    // Set when a flying open starts. It hides the text while the field animates out of it and is
    // kept for as long as this figure stays in composition.
    val lifted = remember { mutableStateOf(false) }
    val anchor = remember { FocusWindowAnchor() }
    // Shows the figure again shortly after its field has closed.
    LaunchedEffect(figure.open) {
        // Only a close that follows a lift resets it. If open turns true again within the 330ms,
        // the key change cancels this coroutine, so the text stays hidden.
        if (!figure.open && lifted.value) {
            delay(PairRow.HOME_LANDING_MS)
            lifted.value = false
        }
    }
    Column(
        modifier = Modifier
            .widthIn(min = PairRow.VALUE.dp)
            // As wide as its text, so the full-width bar below does not stretch the figure.
            .width(IntrinsicSize.Max)
            .plainClickable(
                enabled = focused && !word,
                figure.hint,
                onClick = remember(focused, word, figure, onOpen, rowIndex, anchor, density) { {
                    // Taps are checked inside the lambda as well, using the focused and word
                    // values it was remembered with.
                    if (focused && !word) {
                        if (figure.flies) {
                            lifted.value = true
                            // Source bounds in dp, taken from the figure's on-screen position.
                            onOpen(anchor.openAt(figure.field, rowIndex, density, PairRow.FIGURE))
                        } else {
                            // A figure that does not fly sends zeroed geometry with a null radius
                            // and is never lifted.
                            onOpen(
                                FocusFieldOpen(
                                    field = figure.field,
                                    member = rowIndex,
                                    x = 0f,
                                    y = 0f,
                                    width = 0f,
                                    height = 0f,
                                    size = null,
                                ),
                            )
                        }
                    }
                } },
            )
            .padding(horizontal = 8.dp, vertical = 4.dp)
            .semantics(mergeDescendants = true) {
                contentDescription = figure.label
                role = if (word) Role.Image else Role.Button
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Forcing left-to-right keeps the figure text in the same order in right-to-left layouts.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            FocusText(
                text = figure.text,
                theme = theme,
                role = if (word) "sm" else "focus-pair-figure",
                weight = FocusWeight.Bold,
                color = theme.ink,
                modifier = Modifier.windowAnchor(anchor).alpha(if (lifted.value) 0f else 1f),
                maxLines = 1,
            )
        }
        // The 2dp bar takes up its height in every state and only shows brand colour while the
        // field is open.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(2.dp)
                .clip(CircleShape)
                .background(if (figure.open) theme.brand else Color.Transparent),
        )
        // When there is no unit a single space is drawn, so every figure keeps a unit line and
        // figures side by side stay the same height.
        FocusText(
            figure.unit ?: " ",
            theme,
            "focus-pair-unit",
            FocusWeight.Bold,
            theme.ink.copy(alpha = 0.55f),
            maxLines = 1,
            tracking = "caption",
        )
    }
}
