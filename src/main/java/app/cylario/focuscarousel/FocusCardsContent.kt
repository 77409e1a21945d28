/*
 * Decodes the cards and theme JSON strings from the props and passes the results, with remembered
 * event callbacks, to FocusCardsPager. Each callback turns a pager or card notification into a
 * typed event and dispatches it through the Expo composable scope.
 */
package app.cylario.focuscarousel

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import expo.modules.kotlin.views.EventHandle
import expo.modules.kotlin.views.FunctionalComposableScope

/**
 * The composable body of the cards view: decodes the cards and theme from the props and shows
 * them in a [FocusCardsPager], forwarding pager and card callbacks to the view's events.
 */
@Suppress("FunctionName")
internal class FocusCardsContent(
  private val onPagerSettle: EventHandle<IndexEvent>,
  private val onPagerShown: EventHandle<IndexEvent>,
  private val onPagerDragBegin: EventHandle<EmptyEvent>,
  private val onCardHowTo: EventHandle<StationEvent>,
  private val onCardMember: EventHandle<StationMemberEvent>,
) {
  @Composable
  operator fun invoke(
    scope: FunctionalComposableScope,
    props: FocusCardsProps,
  ) {
    // Keyed on the raw JSON, so decoding reruns only when the string itself changes, not on every
    // recomposition.
    val cards = remember(props.cardsJson) { FocusCardJson.cards(props.cardsJson) }
    val theme = remember(props.themeJson) { FocusTheme.decode(props.themeJson) }

    // The layout is always left-to-right.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
      // Each callback is remembered with its scope and handle as keys, so the pager gets the same
      // lambda instance across recompositions until one of them changes.
      val onSettle = remember(scope, onPagerSettle) {
        CardsPagerSettleListener(scope, onPagerSettle)
      }
      val onShown = remember(scope, onPagerShown) {
        CardsPagerShownListener(scope, onPagerShown)
      }
      val onDragBegin = remember(scope, onPagerDragBegin) {
        CardsPagerDragBeginListener(scope, onPagerDragBegin)
      }
      // Built anew on every composition, but only from the remembered lambdas above, so the
      // callbacks it holds stay the same.
      val events = FocusPagerEvents(onSettle, onShown, onDragBegin)
      val onHowTo = remember(scope, onCardHowTo) {
        CardsHowToListener(scope, onCardHowTo)
      }
      val onMember = remember(scope, onCardMember) {
        CardsMemberListener(scope, onCardMember)
      }
      FocusCardsPager(
        cards,
        props.activeId,
        theme,
        events,
        onHowTo,
        onMember,
      )
    }
  }
}
