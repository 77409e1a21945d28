/*
 * Registers the hero pager view for JavaScript. The JSON props are parsed into card models and a
 * theme, the available height becomes dp, and the track's callbacks go back as typed events: a
 * card's CTA with its id, a later settled page with its index.
 */
package app.cylario.nutritionheropager

import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class NutritionHeroPagerModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("NutritionHeroPager")

    View<NutritionHeroPagerProps>("NutritionHeroPagerView") {
      val onCardAction by Event<CardActionEvent>()
      val onPageSettle by Event<PageSettleEvent>()
      Content { props: NutritionHeroPagerProps ->
        val cards = remember(props.cardsJson) { NutritionHeroJson.cards(props.cardsJson) }
        val theme = remember(props.themeJson) { NutritionHeroJson.theme(props.themeJson) }
        NutritionHeroTrack(
          cards = cards,
          theme = theme,
          availableHeight = props.availableHeight.dp,
          onAction = { id -> onCardAction(CardActionEvent(id)) },
          onSettle = { index -> onPageSettle(PageSettleEvent(index)) },
        )
      }
    }
  }
}
