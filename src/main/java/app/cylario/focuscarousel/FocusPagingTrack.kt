/*
 * Couples a Compose HorizontalPager to a FocusPagerChannel in both directions: the pager's
 * fractional position drives the channel, and an outside active id drives the pager. Effects keyed
 * on pagerState run for the pager's whole life. One streams the exact position to the channel, one
 * records drag grips in the shared Drag object, and one reports when scrolling starts and stops.
 * Those long-lived coroutines read ids, active, events, scope and reduceMotion through
 * rememberUpdatedState holders. Two more effects re-aim the pager when active or the id list
 * changes, so the card on screen stays tied to its id.
 */
package app.cylario.focuscarousel

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.interaction.DragInteraction
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PageSize
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import app.cylario.focussetrail.FocusPagerChannel
import app.cylario.valuedial.ShelfLiftState
import kotlin.math.roundToInt

/**
 * The driven core under the curve: a [HorizontalPager] whose exact position is
 * published to [channel] as it moves, whose settles are reported back through
 * [events], and which follows [active] whenever it changes.
 */
@Composable
fun FocusPagingTrack(
    ids: List<String>,
    active: String?,
    channel: FocusPagerChannel,
    scope: String,
    enabled: Boolean,
    reduceMotion: Boolean,
    events: FocusPagerEvents,
    modifier: Modifier = Modifier,
    page: @Composable (Int, String, () -> Float) -> Unit,
) {
    // Effects keyed on pagerState start only once, so without these holders they would keep seeing
    // the first composition's values.
    val idsState = rememberUpdatedState(ids)
    val activeState = rememberUpdatedState(active)
    val eventsState = rememberUpdatedState(events)
    val scopeState = rememberUpdatedState(scope)
    val reduceState = rememberUpdatedState(reduceMotion)

    // indexOf gives -1 when active is null or absent, and the pager then starts at page 0.
    val initialPage = ids.indexOf(active).coerceAtLeast(0)
    // The page count is read through the holder, so a new ids list changes the count without
    // recreating the state.
    val pagerState = rememberPagerState(initialPage) { idsState.value.size }
    val tracking = remember { Drag() }
    // Starts true only when the first active id is already in the list; otherwise the follow
    // effect below makes the first jump.
    val anchoredRef = remember { mutableStateOf(ids.contains(active)) }
    // Pages get a lambda rather than a value, so each call reads the current position.
    val exact = remember(pagerState) { { pagerState.exact } }

    // The one read of paging truth: publish the exact position, and while the hand drives,
    // report each page that comes to be shown.
    LaunchedEffect(pagerState) {
        // Emits on every change of page or offset fraction, for example 2 + 0.25 = 2.25 mid-swipe.
        snapshotFlow { pagerState.exact }
            .collect { position ->
                channel.move(position.toDouble(), scopeState.value)
                // nearest rounds 2.25 to page 2, and 2.5 to page 3.
                val shown = nearest(idsState, position)
                if (tracking.userDriven && shown != tracking.lastShown) {
                    tracking.lastShown = shown
                    eventsState.value.onShown(shown)
                }
            }
    }

    // A drag takes the wheel the instant it grips the pager, before scroll-in-progress
    // flips, so the hand drives the block from the first frame.
    LaunchedEffect(pagerState) {
        pagerState.interactionSource.interactions.collect { i ->
            when (i) {
                is DragInteraction.Start -> {
                    tracking.userDriven = true; channel.began(); eventsState.value.onDragBegin()
                    // Remember where the grip started.
                    tracking.lastShown = nearest(idsState, pagerState.exact)
                }
                is DragInteraction.Stop, is DragInteraction.Cancel -> {
                    channel.released()
                }
            }
        }
    }

    // Settle: when paging comes to rest on a different card the hand flung there ->
    // publish as a manual (commit if allowed, else quiet return to ground).
    LaunchedEffect(pagerState) {
        // snapshotFlow emits only on changes, so this runs once when any scroll begins (drag,
        // fling or programmatic) and once when it comes to rest.
        snapshotFlow { pagerState.isScrollInProgress }
            .collect { settling ->
                if (settling) {
                    return@collect
                }
                channel.settled()
                // The callbacks are read from the holder at rest time, so the newest events object
                // is used.
                val page = nearest(idsState, pagerState.exact)
                if (tracking.userDriven && idsState.value.getOrNull(page) != activeState.value) {
                    eventsState.value.onSettle(page)
                }
                tracking.userDriven = false
            }
    }

    // Follow the active id: the first time it is present jump straight to it; after
    // that settle the channel and scroll (or animate) the pager to it.
    LaunchedEffect(active, ids.isNotEmpty()) {
        // Keyed on isNotEmpty as well, so an id list that fills after being empty re-runs this
        // even when active is unchanged.
        val target = idsState.value.indexOf(activeState.value)
        // Before the first anchor, jump without animation and leave the channel alone; if target
        // is still -1, it stays unanchored and tries again on the next key change.
        if (!anchoredRef.value) {
            if (target >= 0) {
                pagerState.scrollToPage(target)
                anchoredRef.value = true
            }
            return@LaunchedEffect
        }
        channel.settled()
        tracking.lastShown = -1
        if (target >= 0 && pagerState.currentPage != target) {
            // With reduceMotion the pager jumps; otherwise it animates over a 350 ms tween.
            if (reduceState.value) pagerState.scrollToPage(target)
            else pagerState.animateScrollToPage(target, animationSpec = tween(350, easing = FastOutSlowInEasing))
        }
    }

    // Mirror the pager's settled identity back. When a seek scrolls the pager, the
    // displayed card follows by index — so an id list that reorders underneath
    // would leave that card on screen baked to its OLD position. Tracking settledPage
    // as the id-at-that-slot and re-aiming the pager when the list changes keeps the
    // visible card at truth.
    val settled = remember { mutableStateOf(ids.getOrNull(pagerState.currentPage)) }
    LaunchedEffect(pagerState) {
        // settledPage changes only at rest, so settled holds the id at the last resting slot.
        snapshotFlow { pagerState.settledPage }
            .collect { sp -> settled.value = idsState.value.getOrNull(sp) }
    }
    LaunchedEffect(ids) {
        // For example, settled is "b" at page 1 and the list becomes [b, a, c], so want is 0 and
        // the pager moves to keep "b" shown; this is skipped mid-scroll.
        val want = idsState.value.indexOf(settled.value)
        if (want >= 0 && want != pagerState.currentPage && !pagerState.isScrollInProgress) {
            pagerState.scrollToPage(want)
        }
    }

    // Forced left-to-right so a higher page index always lies to the right, keeping the exact
    // position's direction the same under RTL locales.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        // beyondViewportPageCount = ids.size keeps every page composed, and the key falls back to
        // the index string for slots past the list.
        HorizontalPager(
            state = pagerState,
            modifier = modifier,
            pageSize = PageSize.Fill,
            beyondViewportPageCount = ids.size,
            userScrollEnabled = enabled && !ShelfLiftState.holding, // holding freezes travel too
            key = { idx -> idsState.value.getOrElse(idx) { idx.toString() } },
        ) { pageIndex ->
            page(pageIndex, idsState.value.getOrElse(pageIndex) { "" }, exact)
        }
    }
}

/**
 * For example, page 3 with offset -0.4 yields 2.6.
 */
private val PagerState.exact: Float
    get() = currentPage + currentPageOffsetFraction

/**
 * Clamped to the last index; an empty list gives the range 0..0, so the result is 0 even though no
 * id exists there.
 */
private fun nearest(ids: State<List<String>>, p: Float): Int =
    p.roundToInt().coerceIn(0, (ids.value.size - 1).coerceAtLeast(0))
