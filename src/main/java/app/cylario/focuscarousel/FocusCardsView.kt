/*
 * Shows the cards as one full-size pager: the card ids, the active id and the exercise channel go
 * to FocusPagingTrack, which calls back with each page index and a function giving the current
 * fractional position. Each page is styled from that position and then drawn by FocusFullCard,
 * which picks the pair or solo layout by the card's kind. Card station numbers flow back up
 * through onHowTo and onMember.
 */
package app.cylario.focuscarousel

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.clearAndSetSemantics
import kotlin.math.abs
import kotlin.math.min

import app.cylario.focussetrail.FocusPagerChannel

/**
 * The carousel content: one full-size page per card, paged through
 * [FocusPagingTrack] on the exercise channel as an infinite track.
 *
 * Pages away from the centre fade and drift slightly while swiping (unless
 * reduce motion is on), and only the active card is exposed to accessibility.
 */
@Composable
fun FocusCardsPager(
    cards: List<FocusCardModel>,
    activeId: String,
    theme: FocusTheme,
    events: FocusPagerEvents,
    onHowTo: (Int) -> Unit,
    onMember: (Int, Int) -> Unit,
) {
    // When reduce motion is on, the layer block below sets nothing, so alpha and translation keep
    // their defaults and pages do not fade or drift.
    val still = theme.reduceMotion

    FocusPagingTrack(
        cards.map { it.id },
        activeId,
        FocusPagerChannel.exercise,
        "exercises",
        true,
        theme.reduceMotion,
        events,
        Modifier.fillMaxSize(),
    ) { index, _, exact ->
        val card = cards[index]
        val isActive = card.id == activeId
        val cardModifier = Modifier
            .fillMaxSize()
            .graphicsLayer {
                // Distance of this page from the current (fractional) pager position.
                val offset = index - exact()
                if (!still) {
                    // Alpha falls by 0.6 per page of distance and stops at 0.4, e.g. an offset of
                    // 0.5 gives 0.7 and any offset of 1 or more gives 0.4.
                    alpha = 1f - min(abs(offset), 1f) * 0.6f
                    // Drift is capped at one percent of page width, e.g. an offset of -0.5 on a
                    // 400 px page shifts it -2 px.
                    translationX = offset.coerceIn(-1f, 1f) * size.width * 0.01f
                }
            }
            .then(if (!isActive) Modifier.clearAndSetSemantics { } else Modifier)
        Box(cardModifier, contentAlignment = Alignment.TopStart) {
            FocusFullCard(
                card = card,
                theme = theme,
                active = isActive,
                onHowTo = { onHowTo(card.station) },
                onMember = onMember,
                framed = true,
            )
        }
    }
}

/** A single full-bleed card — pair card or solo card — without any nav rail. */
@Composable
private fun FocusFullCard(
    card: FocusCardModel,
    theme: FocusTheme,
    active: Boolean,
    onHowTo: () -> Unit,
    onMember: (Int, Int) -> Unit,
    framed: Boolean,
) {
    // Any kind other than "pair" falls through to the solo layout.
    if (card.kind == "pair") {
        FocusPairArt(
            card = card,
            theme = theme,
            live = active,
            onHowTo = onHowTo,
            onLight = { member -> onMember(card.station, member) },
            framed = framed,
        )
    } else {
        FocusSingleCard(
            card = card,
            theme = theme,
            enabled = active,
            onHowTo = onHowTo,
            framed = framed,
        )
    }
}
