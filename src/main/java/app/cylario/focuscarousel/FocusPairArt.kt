/*
 * Draws a card's panes side by side, with the lit pane wide and the other narrow, and animates the
 * split when the card's lit index changes. FocusPairArt turns the integer card.lit into an
 * animated float and passes it, framed or not, to FocusPairPhotograph, which sizes each pane from
 * its distance to that float. FocusPane lays the art out at the wide width, clips it to its
 * current width, and layers dimming, labels and a play badge on top. Tapping the lit pane calls
 * onHowTo, and tapping another pane calls onLight with that pane's index.
 */
package app.cylario.focuscarousel

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import kotlin.math.abs

@Composable
fun FocusPairArt(
    card: FocusCardModel,
    theme: FocusTheme,
    live: Boolean,
    onHowTo: () -> Unit,
    onLight: (Int) -> Unit,
    modifier: Modifier = Modifier,
    framed: Boolean = true
) {
    // The value moves between pane indices, so a change of card.lit from 0 to 1 passes through
    // fractions that become intermediate widths; with reduceMotion it jumps straight to the
    // target.
    val lit by animateFloatAsState(
        targetValue = card.lit.toFloat(),
        animationSpec = if (theme.reduceMotion) snap() else spring(
            dampingRatio = Spring.DampingRatioNoBouncy,
            stiffness = 247f
        ),
        label = "pair-lit"
    )

    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        if (framed) {
            FocusCardFrame(theme) {
                FocusPairPhotograph(card, theme, live, onHowTo, onLight, lit)
            }
        } else {
            FocusPairPhotograph(card, theme, live, onHowTo, onLight, lit)
        }
    }
}

@Composable
private fun FocusPairPhotograph(
    card: FocusCardModel,
    theme: FocusTheme,
    live: Boolean,
    onHowTo: () -> Unit,
    onLight: (Int) -> Unit,
    resolvedLit: Float
) {
    BoxWithConstraints(Modifier.fillMaxSize()) {
        val gap = Pane.GAP
        // The one spacedBy gap is taken off first so the pane widths add up to the rest, and a
        // width below the gap gives zero rather than negative widths.
        val total = maxOf(0f, maxWidth.value - gap)
        // The wide pane gets total / 1.42 and the narrow one the remainder: a 145 dp width gives
        // total 142, wide 100 and narrow 42.
        val base = total / 1.42f
        // Because of this clamp only the first two panes are interpolated, and any later index
        // stays at focus 0.
        val lit = resolvedLit.coerceIn(0f, 1f)

        Row(
            Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.spacedBy(gap.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Focus falls off linearly with distance from lit: at lit 0.25, pane 0 has 0.75 and
            // pane 1 has 0.25, so the foci add to 1 and the widths add to total (71 dp each at lit
            // 0.5 above).
            card.panes.forEachIndexed { index, pane ->
                val focus = (1f - abs(lit - index)).coerceIn(0f, 1f)
                // Interpolates between the narrow and the wide pane width as focus goes from 0 to 1.
                val width = if (total == 0f) 0f else total - base + (2f * base - total) * focus
                // The art is always laid out at the wide width base while the modifier sets and
                // clips the animated width, so narrowing crops the centred image instead of
                // rescaling it.
                FocusPane(
                    pane = pane,
                    index = index,
                    focus = focus,
                    width = base,
                    card = card,
                    theme = theme,
                    live = live,
                    onHowTo = onHowTo,
                    onLight = onLight,
                    modifier = Modifier.width(width.dp).fillMaxHeight().clipToBounds()
                )
            }
        }
    }
}

@Composable
private fun FocusPane(
    pane: FocusPaneModel,
    index: Int,
    focus: Float,
    width: Float,
    card: FocusCardModel,
    theme: FocusTheme,
    live: Boolean,
    onHowTo: () -> Unit,
    onLight: (Int) -> Unit,
    modifier: Modifier
) {
    // This compares with the integer target, not the animated value, so selection, click action
    // and badge switch at once while widths still animate.
    val isLit = index == card.lit
    val hasDoor = isLit && pane.door
    // A lit pane is clickable only with a door, other panes only while the card is active, and
    // none unless live.
    val enabled = live && (if (isLit) hasDoor else card.active)
    // The hint is empty for an inactive card or a doorless lit pane, and an empty hint becomes a
    // null label.
    val hint = if (!card.active) "" else {
        if (isLit) { if (hasDoor) card.openHint else "" } else card.showHalfHint
    }

    val clickable = modifier
        .plainClickable(
            enabled = enabled,
            onClickLabel = hint.ifEmpty { null },
            role = if (enabled) Role.Button else Role.Image,
            onClick = { if (isLit) onHowTo() else onLight(index) }
        )
        .semantics(mergeDescendants = true) {
            contentDescription = pane.name
            role = if (enabled) Role.Button else Role.Image
            selected = isLit
        }

    Box(clickable, contentAlignment = Alignment.Center) {
        Box(
            Modifier.requiredWidth(width.dp).fillMaxHeight(),
            contentAlignment = Alignment.TopStart
        ) {
            if (pane.art != null) {
                FocusArtImage(pane.art, theme.reduceMotion, Modifier.fillMaxSize())
            } else {
                FocusEmptyArt(theme)
            }
        }

        // Clearing semantics here keeps the letter and name text from being read again after the
        // merged pane description.
        Box(
            Modifier.fillMaxSize().clearAndSetSemantics { },
            contentAlignment = Alignment.TopStart
        ) {
            if (pane.art == null) {
                FocusEmptyMark(theme)
            }
            // Dimming scales with lost focus: alpha 0.5 at focus 0, none at focus 1.
            Box(Modifier.fillMaxSize().background(theme.ground.copy(alpha = 0.50f * (1f - focus))))
            Box(Modifier.align(Alignment.BottomCenter).fillMaxWidth().height(Pane.SHADE.dp).background(
                Brush.verticalGradient(listOf(theme.ground.copy(alpha = 0f), theme.ground.copy(alpha = 0.76f)))
            ))

            Box(
                Modifier.align(Alignment.TopStart).padding(8.dp).size(Pane.TAG.dp).clip(CircleShape)
                    .background(if (isLit) theme.brand else theme.ink.copy(alpha = 0.92f)),
                contentAlignment = Alignment.Center
            ) {
                FocusText(
                    pane.letter, theme, "xs", FocusWeight.Bold,
                    color = if (isLit) theme.onBrand else theme.ground,
                    cap = 1.0
                )
            }
            // The larger end padding keeps the name clear of the play badge in the bottom-end
            // corner.
            FocusText(
                pane.name, theme, "xs", FocusWeight.Bold,
                color = if (isLit) theme.ink else theme.ink.copy(alpha = 0.7f),
                modifier = Modifier.align(Alignment.BottomStart).padding(
                    start = 12.dp, end = if (hasDoor) 56.dp else 12.dp, bottom = 12.dp
                )
            )
            if (hasDoor) {
                // Alpha follows focus, so the badge fades in as the lit pane widens.
                FocusBadge(theme, Modifier.align(Alignment.BottomEnd).padding(10.dp).alpha(focus), true) {
                    FocusGlyphImage(FocusGlyph.Play, theme.ink, 12.dp)
                }
            }
        }
    }
}
