/*
 * Registers the week card rail view for JavaScript. The JSON props are parsed into cards and
 * colours; a press on a door card goes back with the card's index, and the rail's height in dp
 * as onMeasure.
 */
package app.cylario.weekcardrail

import androidx.compose.runtime.remember
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class WeekCardRailModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("WeekCardRail")

    View<WeekCardRailProps>("WeekCardRailView") {
      val onCardPress by Event<CardPressEvent>()
      val onMeasure by Event<MeasureEvent>()
      Content { props: WeekCardRailProps ->
        val cards = remember(props.cardsJson) { WeekCardJson.cards(props.cardsJson) }
        val colors = remember(props.paletteJson) { WeekCardJson.colors(props.paletteJson) }
        WeekCardRail(
          cards = cards,
          colors = colors,
          isRtl = props.rtl,
          reduceMotion = props.reduceMotion,
          onPress = { index -> onCardPress(CardPressEvent(index)) },
          onMeasure = { h -> onMeasure(MeasureEvent(h.toDouble())) },
        )
      }
    }
  }
}
