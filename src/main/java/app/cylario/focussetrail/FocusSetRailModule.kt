/*
 * Registers the FocusSetRail module with Expo: one Compose view, FocusSetRailView, that decodes its
 * JSON and colour props into a FocusSetRailModel and draws FocusSetRailBody. A tap on the collapsed
 * rail sends onExpand, a tap on a reachable set of the expanded rail sends onSetPress with its id.
 */
package app.cylario.focussetrail

import androidx.compose.runtime.remember
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class FocusSetRailModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("FocusSetRail")

    View<FocusSetRailProps>("FocusSetRailView") {
      val onExpand by Event<ExpandEvent>()
      val onSetPress by Event<SetPressEvent>()
      Content { props ->
        // Rebuilt only when a prop changes; unreadable colours stay null, so the rail's own
        // defaults apply.
        val model = remember(props) {
          FocusSetRailModel(
            items = FocusSetRailJson.items(props.itemsJson),
            itemsKey = props.itemsJson,
            expanded = props.expanded,
            reduceMotion = props.reduceMotion,
            previousStretchId = props.previousStretchId,
            pageRounds = FocusSetRailJson.pageRounds(props.pageRoundsJson),
            pagerScope = props.pagerScope,
            brand = parseRailColor(props.brand),
            ink = parseRailColor(props.ink),
            muted = parseRailColor(props.muted),
            currentInk = parseRailColor(props.currentInk),
            openAccessibilityLabel = props.openAccessibilityLabel,
          )
        }
        FocusSetRailBody(
          model = model,
          onExpand = { onExpand(ExpandEvent()) },
          onSetPress = { id -> onSetPress(SetPressEvent(id)) },
        )
      }
    }
  }
}
