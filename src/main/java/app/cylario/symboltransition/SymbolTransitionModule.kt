/*
 * Registers the SymbolTransition module with Expo: one Compose view that shows the named symbol and
 * swaps it with a fade and scale (plus blur for the "blur" variant) when systemName changes.
 */
package app.cylario.symboltransition

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class SymbolTransitionModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("SymbolTransition")

    View<SymbolTransitionProps>("SymbolTransitionView") {
      Content { props -> SymbolTransition(props) }
    }
  }
}
