/*
 * Registers the TextTransition module with Expo: one Compose view that draws a right-to-left row of
 * letters and animates only the slots that leave or arrive, one after another.
 */
package app.cylario.texttransition

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class TextTransitionModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("TextTransition")

    View<TextTransitionProps>("TextTransitionView") {
      Content { props -> StaggeredText(props) }
    }
  }
}
