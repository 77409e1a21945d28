/*
 * Shows day pages in a horizontally snapping pager whose height is fixed to the tallest page once
 * every page has measured itself. Each page's size callback writes its height into a shared state
 * map. The tallest value from that map sets the pager's height and is reported through onMeasure.
 * The selected id moves the pager from outside, and settled pages go back through onPageChange,
 * guarded so a move that follows the selection is not echoed.
 */
package app.cylario.programdaypager

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PageSize
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * The one horizontal day track: neighbour days peek, swipes snap by page, and the settled
 * day is reported so the calendar can follow. Page follows measured height — the tallest
 * page steadies the track, and pages shorter than it leave a calm gap below, so the schedule
 * never jumps as you swipe.
 */
@Composable
fun DayPagerTrack(
  pages: List<DayPage>,
  colors: DayColors,
  selectedId: String,
  isRtl: Boolean,
  reduceMotion: Boolean,
  onPageChange: (String) -> Unit,
  onMeasure: (Float) -> Unit,
  onExercise: (String, String) -> Unit,
) {
  // Nothing is composed for an empty list, so the pager never gets a page count of zero.
  if (pages.isEmpty()) return
  val faces = rememberDayFaces()
  // Pixels per dp, used to turn measured pixel heights into dp; at density 3 a 1230 px page is
  // stored as 410.
  val density = LocalDensity.current.density
  // Each page reports its own measured height; the track uses the tallest, so a long
  // in-between day only re-steadies the track instead of resizing it.
  val heights = remember(pages) { mutableStateMapOf<String, Float>() }
  // Stays 0 until every page has reported, leaving the pager's height unconstrained; with three
  // pages at 320, 410 and 280 it becomes 410.
  val tallest = if (heights.size == pages.size) heights.values.max() else 0f
  val selected by rememberUpdatedState(selectedId)
  // The long-running effects read the latest selection and callbacks through these without
  // restarting.
  val report by rememberUpdatedState(onPageChange)
  val measured by rememberUpdatedState(onMeasure)
  // An id not in the list gives -1 from indexOfFirst, so the pager starts at the first page.
  val initial = pages.indexOfFirst { it.id == selectedId }.coerceAtLeast(0)

  val pager = rememberPagerState(initialPage = initial, pageCount = { pages.size })

  // The track's height is the day page's height (pages size to their content), so report it
  // up. Re-report when the tallest changes.
  LaunchedEffect(tallest) { if (tallest > 0f) measured(tallest) }

  // Follow the calendar: a new `selectedId` drives the pager.
  LaunchedEffect(selectedId, pages) {
    val index = pages.indexOfFirst { it.id == selectedId }
    // Unknown ids and the page already shown cause no scroll.
    if (index < 0 || index == pager.currentPage) return@LaunchedEffect
    if (reduceMotion) pager.scrollToPage(index) else pager.animateScrollToPage(index)
  }

  // Report each settled page back to the calendar.
  LaunchedEffect(pager, pages) {
    snapshotFlow { pager.settledPage }
      .distinctUntilChanged()
      .collect { page ->
        val id = pages.getOrNull(page)?.id
        // Compared with the latest selection so a settle caused by following the calendar is not
        // reported back.
        if (id != null && id != selected) report(id)
      }
  }

  // Lay the pager out in the app's direction.
  CompositionLocalProvider(LocalLayoutDirection provides if (isRtl) LayoutDirection.Rtl else LayoutDirection.Ltr) {
    BoxWithConstraints(Modifier.fillMaxSize()) {
      // Width left after the edge inset, gap and peek; with 360 dp available and those summing to
      // 48 dp, each page is 312 dp, and it never goes below zero.
      val pageWidth = (maxWidth - DayStyle.edge - DayStyle.pageGap - DayStyle.peek)
        .coerceAtLeast(0.dp)
      // Every page is composed beyond the viewport so all of them measure and fill the heights
      // map, which tallest needs.
      HorizontalPager(
        state = pager,
        modifier = Modifier.fillMaxWidth().then(if (tallest > 0f) Modifier.height(tallest.dp) else Modifier),
        contentPadding = PaddingValues(horizontal = DayStyle.edge),
        pageSize = PageSize.Fixed(pageWidth),
        beyondViewportPageCount = pages.size,
        pageSpacing = DayStyle.pageGap,
        verticalAlignment = Alignment.Top,
      ) { pageIndex ->
        val page = pages[pageIndex]
        // Natural-height page; report its measured height so the track can size to the day.
        Box(
          Modifier
            .wrapContentHeight(Alignment.Top)
            .onSizeChanged { size -> heights[page.id] = size.height / density },
          contentAlignment = Alignment.TopStart,
        ) {
          // A row tap is forwarded with the id of the page it belongs to.
          DayPageView(page = page, colors = colors, faces = faces) { rowId ->
            onExercise(page.id, rowId)
          }
        }
      }
    }
  }
}
