/*
 * Registers the FocusCarousel module with Expo: three presence constants and four Compose views
 * that JS mounts by name, each wrapped in FocusCarouselTheme. The cards and travel views declare
 * typed event handles and turn host callbacks into scope.invoke(handle, payload) calls that
 * deliver the payload to JS. The ambient and words views emit nothing. Cards callbacks go through
 * small remembered listener classes, while travel callbacks are inline lambdas.
 */
package app.cylario.focuscarousel

import androidx.compose.runtime.remember
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class FocusCarouselModule : Module() {

  override fun definition() = ModuleDefinition {
    // JS looks the module up by this exact string, so renaming it breaks the JS side.
    Name("FocusCarousel")

    // Bundle-presence flags, read lazily by the JS layer.
    Constant("hasCards") { hasCardsOnDisk() }
    Constant("hasTravel") { hasTravelOnDisk() }
    Constant("hasWords") { hasWordsOnDisk() }

    // Card carousel: pager and card taps are forwarded to JS.
    View<FocusCardsProps>("FocusCardsView") {
      // Each delegate takes its event name from the property name, so renaming a property renames
      // the event JS listens for; the type argument fixes the payload shape.
      val onPagerSettle by Event<IndexEvent>()
      val onPagerShown by Event<IndexEvent>()
      val onPagerDragBegin by Event<EmptyEvent>()
      val onCardHowTo by Event<StationEvent>()
      val onCardMember by Event<StationMemberEvent>()
      Content {
        val scope = this
        // Keying remember on both scope and handle keeps one listener across recompositions and
        // builds a new one only when either key changes, so the host never holds a listener bound
        // to a stale handle.
        val settle = remember(scope, onPagerSettle) {
          CardsPagerSettleListener(scope, onPagerSettle)
        }
        val shown = remember(scope, onPagerShown) {
          CardsPagerShownListener(scope, onPagerShown)
        }
        val dragBegin = remember(scope, onPagerDragBegin) {
          CardsPagerDragBeginListener(scope, onPagerDragBegin)
        }
        val how = remember(scope, onCardHowTo) {
          CardsHowToListener(scope, onCardHowTo)
        }
        val member = remember(scope, onCardMember) {
          CardsMemberListener(scope, onCardMember)
        }
        FocusCarouselTheme {
          // Settle and shown pass a page index, drag begin passes nothing, how-to passes an index,
          // and member passes an index and a member.
          FocusCarouselCardsHost(
            onSettle = settle,
            onShown = shown,
            onDragBegin = dragBegin,
            onHowTo = how,
            onMember = member,
          )
        }
      }
    }

    // Backdrop view: no events.
    View<FocusAmbientProps>("FocusAmbientView") {
      Content { FocusCarouselTheme { FocusCarouselAmbientHost() } }
    }

    // Travel carousel: pager, field, rest, pair and rail events are forwarded to JS.
    View<FocusTravelProps>("FocusTravelView") {
      val onPagerSettle by Event<IndexEvent>()
      val onPagerShown by Event<IndexEvent>()
      val onPagerDragBegin by Event<EmptyEvent>()
      val onFieldOpen by Event<FieldOpenEvent>()
      val onRestToggle by Event<EmptyEvent>()
      val onPairLog by Event<MemberEvent>()
      val onPairLight by Event<MemberEvent>()
      val onRailExpand by Event<EmptyEvent>()
      val onRailDismiss by Event<EmptyEvent>()
      val onRailSet by Event<IdEvent>()
      Content {
        val scope = this
        FocusCarouselTheme {
          // Each lambda wraps its argument in the matching payload, so onFieldOpen(2) sends
          // FieldOpenEvent(2); unlike the cards view, these lambdas are not remembered.
          FocusCarouselTravelHost(
            onFieldOpen = { index: Int -> scope.invoke(onFieldOpen, FieldOpenEvent(index)) },
            onRestToggle = { scope.invoke(onRestToggle, EmptyEvent()) },
            onPairLog = { member: Int -> scope.invoke(onPairLog, MemberEvent(member)) },
            onPairLight = { member: Int -> scope.invoke(onPairLight, MemberEvent(member)) },
            onPagerSettle = { index: Int -> scope.invoke(onPagerSettle, IndexEvent(index)) },
            onPagerShown = { index: Int -> scope.invoke(onPagerShown, IndexEvent(index)) },
            onPagerDragBegin = { scope.invoke(onPagerDragBegin, EmptyEvent()) },
            onRailExpand = { scope.invoke(onRailExpand, EmptyEvent()) },
            onRailSet = { id: String -> scope.invoke(onRailSet, IdEvent(id)) },
            onRailDismiss = { scope.invoke(onRailDismiss, EmptyEvent()) },
          )
        }
      }
    }

    // Words carousel: no events.
    View<FocusWordsProps>("FocusWordsView") {
      Content { FocusCarouselTheme { FocusCarouselWordsHost() } }
    }
  }
}
