/*
 * Registers a native view whose Compose content turns JS props into parsed list data, an input
 * bundle and four event callbacks, then renders ExercisePickList with them. Parsed values and id
 * sets are remembered per source prop, and user actions go back to JS as typed event records
 * carrying an id or the query.
 */
package app.cylario.exercisepicklist

import androidx.compose.runtime.remember
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

/**
 * Exposes the Compose exercise pick list to JS as `ExercisePickListView`.
 */
class ExercisePickListModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("ExercisePickList")

    View<ExercisePickListProps>("ExercisePickListView") {
      // Each event is declared once per view and is called below with its matching payload type.
      val onToggle by Event<PickIdEvent>()
      val onOpenMovement by Event<PickIdEvent>()
      val onQueryChange by Event<QueryChangeEvent>()
      val onTrailPress by Event<TrailPressEvent>()

      Content { props: ExercisePickListProps ->
        // JSON payloads are parsed again only when their source string changes.
        val items = remember(props.itemsJson) { PickJson.items(props.itemsJson) }
        val sections = remember(props.sectionsJson) { PickJson.sections(props.sectionsJson) }
        val trail = remember(props.trailJson) { PickJson.trail(props.trailJson) }
        val empty = remember(props.emptyJson) { PickJson.empty(props.emptyJson) }
        val glyphs = remember(props.glyphsJson) { PickGlyphs(props.glyphsJson) }
        val colors = remember(props.paletteJson) { PickJson.colors(props.paletteJson) }
        val data = PickListData(items, sections, trail, empty, glyphs, colors)

        // Turning the id arrays into sets gives fast membership checks, and the set is rebuilt
        // only when the array prop changes.
        val selectedIds = remember(props.selectedIds) { props.selectedIds.toSet() }
        val lockedIds = remember(props.lockedIds) { props.lockedIds.toSet() }
        // Only the exact string "radio" sets the first flag; any other control value gives false.
        val input = PickListInput(
          props.control == "radio",
          selectedIds,
          lockedIds,
          props.busy,
          props.clearNonce,
          props.rtl,
          props.bottomInset.toFloat(),
          props.searchPlaceholder,
          props.clearSearchLabel,
          props.sectionsJson,
        )
        // The event lambdas only wrap the raw id or query in its event record before sending it.
        ExercisePickList(
          data,
          input,
          PickListEvents(
            { id: Int -> onToggle(PickIdEvent(id)) },
            { id: Int -> onOpenMovement(PickIdEvent(id)) },
            { query: String -> onQueryChange(QueryChangeEvent(query)) },
            { id: String -> onTrailPress(TrailPressEvent(id)) },
          ),
        )
      }
    }
  }
}
