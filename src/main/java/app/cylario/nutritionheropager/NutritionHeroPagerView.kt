/*
 * Shows a list of hero cards as a right-to-left swipeable pager, with a dots indicator that
 * follows the scroll position and jumps to a page when tapped. NutritionHeroTrack works out the
 * card height and a fixed page width from the space it is given. It hands each model to
 * NutritionHeroCard and reports later settled pages through onSettle. PageDots reads the pager's
 * fractional position through a lambda and turns each dot's distance from it into a width and a
 * color blend. The theme's reduceMotion flag makes dot taps scroll instantly and snaps the dots to
 * whole pages.
 */
package app.cylario.nutritionheropager

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PageSize
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

/**
 * Horizontal padding applied on both sides of the pager, so it is subtracted twice from the page
 * width.
 */
private val GUTTER = 20.dp
private val GAP = 10.dp
/**
 * Width left for the neighbouring page to show at the edge; it is reserved only when there is more
 * than one card.
 */
private val PEEK = 32.dp
private val DOTS_GAP = 12.dp

/**
 * Right-to-left pager of hero cards, with a dots indicator under it when
 * there is more than one card.
 */
@Composable
fun NutritionHeroTrack(
    cards: List<NutritionHeroCardModel>,
    theme: NutritionHeroTheme,
    /** Card-area height; <= 0 leaves the card height unset. */
    availableHeight: Dp,
    onAction: (String) -> Unit,
    /** Fired when the resting page changes. */
    onSettle: (Int) -> Unit,
) {
    // With no cards, nothing is composed at all, including the pager and the dots.
    if (cards.isEmpty()) return
    // Created once here and shared by every card, rather than once per page.
    val faces = rememberNutritionHeroFaces()
    // A single card gets no dots and no peek, so its page takes the extra width.
    val hasDots = cards.size > 1
    // Reserve the dots row under the card so the whole composite fits the
    // caller's height and the dots are never clipped.
    val cardHeight = if (availableHeight > 0.dp) {
        (availableHeight - if (hasDots) DOTS_GAP + theme.dots.height.dp else 0.dp)
            .coerceAtLeast(0.dp)
    } else {
        // Null is passed through to each card as its height, which leaves it unset.
        null
    }
    // Settle listener is registered once per pager instance (not per
    // recomposition) and drops the initial settled value, so only later
    // settles fire.
    val pager = rememberPagerState(pageCount = { cards.size })
    val scope = rememberCoroutineScope()
    // Keyed on the pager state, so the collector restarts only when that state object changes; it
    // calls the newest onSettle.
    val settle = rememberUpdatedState(onSettle)
    // Example: pages settle at 0, 0, 2, 1; distinctUntilChanged gives 0, 2, 1; drop(1) removes the
    // initial 0, so onSettle receives 2 then 1.
    LaunchedEffect(pager) {
        snapshotFlow { pager.settledPage }
            .distinctUntilChanged()
            .drop(1)
            .collect { page -> settle.value(page) }
    }
    // Under RTL, page 0 sits at the right edge and the next page peeks in from the left.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
            // Remainder after both gutters, the gap, and the peek declaring
            // a next page (omitted for a single card).
            val pageW = (maxWidth - GUTTER * 2 - GAP - if (hasDots) PEEK else 0.dp)
                .coerceAtLeast(0.dp)
            Column(
                verticalArrangement = Arrangement.spacedBy(DOTS_GAP),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                HorizontalPager(
                    state = pager,
                    modifier = Modifier.fillMaxWidth(),
                    contentPadding = PaddingValues(horizontal = GUTTER),
                    pageSize = PageSize.Fixed(pageW),
                    pageSpacing = GAP,
                    verticalAlignment = Alignment.Top,
                ) { page ->
                    val model = cards[page]
                    NutritionHeroCard(
                        card = model,
                        theme = theme,
                        faces = faces,
                        height = cardHeight,
                        modifier = Modifier.fillMaxWidth(),
                        onAction = { onAction(model.id) },
                    )
                }
                if (hasDots) {
                    PageDots(
                        count = cards.size,
                        // Read state inside the dots so scroll frames
                        // recompose only the dots, not the pager/cards.
                        progress = { pager.currentPage + pager.currentPageOffsetFraction },
                        theme = theme,
                        onDotClick = { page ->
                            scope.launch {
                                // Both calls suspend, so they run in the remembered scope rather
                                // than in the click handler itself.
                                if (theme.reduceMotion) pager.scrollToPage(page)
                                else pager.animateScrollToPage(page)
                            }
                        },
                    )
                }
            }
        }
    }
}

/**
 * Dots indicator whose widths and colors follow the fractional pager
 * progress. Reduce-motion snaps progress to the nearest page.
 *
 * [progress] is a lambda read here, so pager scrolling recomposes only the
 * dots and not the caller.
 */
@Composable
private fun PageDots(
    count: Int,
    progress: () -> Float,
    theme: NutritionHeroTheme,
    onDotClick: (Int) -> Unit,
) {
    val dots = theme.dots
    // Example: a progress of 1.6 rounds to 2, so with reduceMotion the dots jump straight to page
    // 2 instead of sliding.
    val position = { if (theme.reduceMotion) progress().roundToInt().toFloat() else progress() }
    // Pure decoration; hidden from accessibility services.
    Row(
        modifier = Modifier.clearAndSetSemantics { },
        horizontalArrangement = Arrangement.spacedBy(dots.gap.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Each dot's distance from the position is measured in pages, so only the one or two dots
        // nearest the position grow or change color at any moment.
        repeat(count) { index ->
            // 1 at the current page, falling to 0 one page away; the color
            // reaches the brand color a third of the way in.
            val fraction = (1f - abs(position() - index)).coerceIn(0f, 1f)
            // Example: at position 1.2, dot 1 gets fraction 0.8 and emphasis 1, so it is full
            // brand color, while dot 2 gets fraction 0.2 and emphasis 0.6.
            val emphasis = (fraction * 3f).coerceAtMost(1f)
            // One interaction source is remembered per dot slot; indication is null, so a tap
            // shows no ripple.
            val interaction = remember { MutableInteractionSource() }
            // The width blends linearly from inactiveWidth at fraction 0 to activeWidth at
            // fraction 1. RoundedCornerShape(50) rounds each end into a pill.
            Row(
                modifier = Modifier
                    .size(
                        width = (dots.inactiveWidth +
                            (dots.activeWidth - dots.inactiveWidth) * fraction).dp,
                        height = dots.height.dp,
                    )
                    .clip(RoundedCornerShape(50))
                    .background(
                        lerp(dots.inactive, theme.brand, emphasis),
                    )
                    .clickable(
                        interactionSource = interaction,
                        indication = null,
                        onClick = { onDotClick(index) },
                    ),
                verticalAlignment = Alignment.Top,
            ) { }
        }
    }
}
