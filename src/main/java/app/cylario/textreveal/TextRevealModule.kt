/*
 * Registers the TextReveal module with Expo: one Compose view that reveals a centred, wrapped line
 * glyph by glyph while playing, and reports the wrapped height in dp through onMeasure.
 */
package app.cylario.textreveal

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class TextRevealModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("TextReveal")

    View<TextRevealProps>("TextRevealView") {
      val onMeasure by Event<MeasureEvent>()
      Content { props -> TextRevealContent(props) { height -> onMeasure(MeasureEvent(height.toDouble())) } }
    }
  }
}
