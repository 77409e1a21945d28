/*
 * Registers the FocusCarousel module with Expo: three presence constants and four Compose views
 * that JS mounts by name. Each view's Content hands its props to the class that decodes them:
 * FocusCardsContent, FocusAmbientPropsContent, FocusCarouselContent (travel) and
 * FocusWordsPropsContent. The cards and travel views declare typed event handles, which those
 * classes fire through the view's scope; the ambient and words views emit nothing.
 */
package app.cylario.focuscarousel

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class FocusCarouselModule : Module() {

  override fun definition() = ModuleDefinition {
    // JS looks the module up by this exact string, so renaming it breaks the JS side.
    Name("FocusCarousel")

    // Bundle-presence flags, read lazily by the JS layer.
    Constant("hasCards") { HasCards()() }
    Constant("hasTravel") { HasTravel()() }
    Constant("hasWords") { HasWords()() }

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
        // FocusCardsContent decodes the props and turns pager and card callbacks into these events.
        FocusCardsContent(onPagerSettle, onPagerShown, onPagerDragBegin, onCardHowTo, onCardMember)(this, it)
      }
    }

    // Backdrop view: no events.
    View<FocusAmbientProps>("FocusAmbientView") {
      Content { FocusAmbientPropsContent(it) }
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
        FocusCarouselContent(
          onFieldOpen, onRestToggle, onPairLog, onPairLight, onPagerSettle, onPagerShown, onPagerDragBegin,
          onRailExpand, onRailSet, onRailDismiss,
        ).invoke(this, it)
      }
    }

    // Words carousel: no events.
    View<FocusWordsProps>("FocusWordsView") {
      Content { FocusWordsPropsContent(it) }
    }
  }
}
