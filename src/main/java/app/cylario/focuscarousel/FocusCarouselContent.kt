/*
 * Renders the focus carousel from view props. Page and theme JSON are decoded and remembered. Each
 * of the ten event handles is wrapped in a remembered lambda that sends its event through the
 * composable scope. The lambdas are grouped into slot, pager and rail bundles, which go to
 * FocusTravelTrack along with the props' active id, setters and rail state. The handles are fixed
 * when the class is built, and invoke must run during composition because it calls remember.
 */
package app.cylario.focuscarousel

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import expo.modules.kotlin.views.EventHandle
import expo.modules.kotlin.views.FunctionalComposableScope

/**
 * Holds one event handle per user action. Each handle is only fired from lambdas built in invoke.
 */
internal class FocusCarouselContent(
  private val onFieldOpen: EventHandle<FieldOpenEvent>,
  private val onRestToggle: EventHandle<EmptyEvent>,
  private val onPairLog: EventHandle<MemberEvent>,
  private val onPairLight: EventHandle<MemberEvent>,
  private val onPagerSettle: EventHandle<IndexEvent>,
  private val onPagerShown: EventHandle<IndexEvent>,
  private val onPagerDragBegin: EventHandle<EmptyEvent>,
  private val onRailExpand: EventHandle<EmptyEvent>,
  private val onRailSet: EventHandle<IdEvent>,
  private val onRailDismiss: EventHandle<EmptyEvent>
) {
  /**
   * Recomposes whenever props change. Only JSON decoding and lambda creation are cached between
   * passes.
   */
  @Composable
  fun invoke(
    scope: FunctionalComposableScope,
    props: FocusTravelProps
  ) {
    // Decoding is keyed on the raw JSON string, so it reruns only when that string changes. An
    // unchanged string reuses the earlier result.
    val pages = remember(props.pagesJson) { FocusTravelJson.pages(props.pagesJson) }
    // The theme is cached the same way, keyed on themeJson alone.
    val theme = remember(props.themeJson) { FocusTheme.decode(props.themeJson) }
    // Each callback is remembered against the scope and its event handle, since it dispatches through both.
    val fieldOpen =
        remember(scope, onFieldOpen) {
          FocusFieldOpenAction(scope, onFieldOpen)
        }
    // Actions with no payload send a fresh EmptyEvent on each call.
    val restToggle =
        remember(scope, onRestToggle) {
          { with(scope) { onRestToggle(EmptyEvent()) } }
        }
    val pairLog =
        remember(scope, onPairLog) {
          PairLogAction(scope, onPairLog)
        }
    val pairLight =
        remember(scope, onPairLight) {
          PairLightAction(scope, onPairLight)
        }
    // The bundle objects are built anew on every composition, but the lambdas inside them stay
    // stable while the scope and handles do.
    val slotActions = FocusSlotActions(fieldOpen, restToggle, pairLog, pairLight)
    val pagerSettle =
        remember(scope, onPagerSettle) {
          PagerSettleAction(scope, onPagerSettle)
        }
    val pagerShown =
        remember(scope, onPagerShown) {
          PagerShownAction(scope, onPagerShown)
        }
    val pagerDragBegin =
        remember(scope, onPagerDragBegin) {
          { with(scope) { onPagerDragBegin(EmptyEvent()) } }
        }
    val pagerEvents = FocusPagerEvents(pagerSettle, pagerShown, pagerDragBegin)
    val railExpand =
        remember(scope, onRailExpand) {
          { with(scope) { onRailExpand(EmptyEvent()) } }
        }
    val railSet =
        remember(scope, onRailSet) {
          RailSetAction(scope, onRailSet)
        }
    val railDismiss =
        remember(scope, onRailDismiss) {
          { with(scope) { onRailDismiss(EmptyEvent()) } }
        }
    // The rail callbacks go in directly, not in a sub-bundle like the slot and pager events.
    val travelActions =
        FocusTravelActions(
            slot = slotActions,
            pager = pagerEvents,
            railExpand = railExpand,
            railSet = railSet,
            railDismiss = railDismiss
        )
    // activeId, the three setters and railOpen pass straight from props without change.
    FocusTravelTrack(
        pages = pages,
        theme = theme,
        activeId = props.activeId,
        setActiveId = props.setActiveId,
        setScope = props.setScope,
        setScrollEnabled = props.setScrollEnabled,
        railOpen = props.railOpen,
        actions = travelActions
    )
  }
}
