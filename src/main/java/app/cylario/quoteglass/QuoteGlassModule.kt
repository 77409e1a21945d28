/*
 * Registers an Expo module with one Compose-backed native view, the quote bubble. The view passes
 * its props to QuoteGlassSurface and sends an empty onActivate event when the bubble is tapped.
 */
package app.cylario.quoteglass

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class QuoteGlassModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("QuoteGlass")

    View("QuoteGlassView") {
      val onActivate by Event<ActivateEvent>()

      Content { props: QuoteGlassProps ->
        QuoteGlassSurface(props) { onActivate(ActivateEvent()) }
      }
    }
  }
}
