/*
 * Draws one carousel card as a photo, or placeholder art, with a bottom scrim and overlay badges,
 * optionally inside a frame. FocusSingleCard handles the click and accessibility and folds
 * everything inside it into one node named after the card. FocusPhotograph draws the image layer
 * and then FocusCardBadges, which animates a chip in the top-left corner and places the how-to and
 * position badges in the bottom corners. The theme is passed through all three, and its
 * reduceMotion flag turns off the chip's animation.
 */
package app.cylario.focuscarousel

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

/**
 * A single focus card. Tapping a door card opens the how-to.
 */
@Composable
internal fun FocusSingleCard(
    card: FocusCardModel,
    theme: FocusTheme,
    enabled: Boolean,
    onHowTo: () -> Unit,
    modifier: Modifier = Modifier,
    framed: Boolean = true,
) {
    Box(
        modifier = modifier
            .fillMaxSize()
            .plainClickable(enabled && card.door, card.openHint, onClick = onHowTo)
            .semantics(mergeDescendants = true) {
                contentDescription = card.name
                // The role follows the same door test as the click, so only cards that can open
                // the how-to are announced as buttons.
                role = if (card.door) Role.Button else Role.Image
            },
    ) {
        // Clearing the inner semantics leaves the merged node with only the name and role set
        // above, so badge texts and image descriptions are not read out as well.
        Box(modifier = Modifier.fillMaxSize().clearAndSetSemantics {}) {
            if (framed) {
                FocusCardFrame(theme) { FocusPhotograph(card, theme) }
            } else {
                FocusPhotograph(card, theme)
            }
        }
    }
}

@Composable
private fun FocusPhotograph(card: FocusCardModel, theme: FocusTheme) {
    Box(modifier = Modifier.fillMaxSize()) {
        val art = card.art
        // A null art value falls back to placeholder art with a mark drawn over it.
        if (art != null) {
            FocusArtImage(art, theme.reduceMotion, Modifier.fillMaxSize())
        } else {
            FocusEmptyArt(theme)
            FocusEmptyMark(theme)
        }
        // Scrim under the badges
        Box(
            Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .height(70.dp)
                .background(
                    brush = Brush.verticalGradient(
                        listOf(theme.ground.copy(alpha = 0f), theme.ground.copy(alpha = 0.42f)),
                    ),
                ),
        )
        // The badges are drawn after the scrim, so they sit above its gradient.
        FocusCardBadges(card, theme)
    }
}

@Composable
private fun FocusCardBadges(card: FocusCardModel, theme: FocusTheme) {
    Box(Modifier.fillMaxSize()) {
        // Chip: fade + scale-up, 420ms; reduce-motion snaps.
        var chip by remember { mutableStateOf(card.chip) }
        // For example, when card.chip goes from "Saved" to null, visibility turns false but chip
        // still holds "Saved", so the 420 ms exit keeps showing that text.
        if (card.chip != null) chip = card.chip // retain last text for the exit tween
        AnimatedVisibility(
            visible = card.chip != null,
            modifier = Modifier.align(Alignment.TopStart).padding(12.dp),
            enter = if (theme.reduceMotion) {
                // With reduceMotion on, the chip shows and hides at once with no tween.
                EnterTransition.None
            } else {
                // The fade and the scale run together with the same easing, so the chip grows from
                // 90% to full size while it fades in, and the exit reverses this.
                fadeIn(tween(420, easing = CHIP_EASING)) +
                    scaleIn(tween(420, easing = CHIP_EASING), initialScale = 0.9f)
            },
            exit = if (theme.reduceMotion) {
                ExitTransition.None
            } else {
                fadeOut(tween(420, easing = CHIP_EASING)) +
                    scaleOut(tween(420, easing = CHIP_EASING), targetScale = 0.9f)
            },
        ) {
            Row(
                modifier = Modifier
                    .clip(CircleShape)
                    .background(theme.brand)
                    .padding(horizontal = 12.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                FocusGlyphImage(FocusGlyph.Check, theme.onBrand, 12.dp)
                // chip is null only if card.chip was null at first composition and has not been
                // set since, and in that case the chip is not visible.
                FocusText(
                    chip ?: "",
                    theme,
                    "sm",
                    FocusWeight.Bold,
                    theme.onBrand,
                )
            }
        }
        // The how-to badge in the bottom-left corner appears only on door cards, the same cards
        // that take a click.
        if (card.door) {
            FocusBadge(
                theme,
                Modifier.align(Alignment.BottomStart).padding(12.dp),
            ) {
                FocusGlyphImage(FocusGlyph.Play, theme.ink, 12.dp)
                FocusText(card.howTo, theme, "xs", FocusWeight.SemiBold, theme.ink)
            }
        }
        // The position badge in the bottom-right corner is drawn only when card.position is
        // non-null.
        card.position?.let { position ->
            FocusBadge(
                theme,
                Modifier.align(Alignment.BottomEnd).padding(12.dp),
            ) {
                FocusText(position, theme, "xs", FocusWeight.Regular, theme.ink)
            }
        }
    }
}

// cubic-bezier(.32,.72,0,1) for the chip transitions
private val CHIP_EASING = CubicBezierEasing(0.32f, 0.72f, 0f, 1f)
