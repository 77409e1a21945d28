/*
 * Registers a native module that exposes two Compose views to the JavaScript side: a day pager and
 * a single-day exercise list. Each view parses its JSON string props into pages or blocks and
 * colors, then passes them to a track composable. Callbacks from the track are wrapped in typed
 * event objects and sent through the view's declared events.
 */
package app.cylario.programdaypager

import androidx.compose.runtime.remember
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

// Day pager view: page selection is reported via onPageChange, content height via onMeasure.
@Suppress("unused")
class ProgramDayPagerModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("ProgramDayPager")

    // The block always returns true, so the constant never varies.
    Constant("hasExerciseList") { true }

    View<ProgramDayPagerProps>("ProgramDayPagerView") {
      val onPageChange by Event<PageChangeEvent>()
      val onMeasure by Event<MeasureEvent>()
      // Pager presses carry both the day id and the exercise id; the list view's press event
      // carries only the exercise id.
      val onExercisePress by Event<DayExercisePressEvent>()
      Content { props: ProgramDayPagerProps ->
        val pages = remember(props.pagesJson) { DayJson.pages(props.pagesJson) }
        val colors = remember(props.paletteJson) { DayJson.colors(props.paletteJson) }
        DayPagerTrack(
          pages = pages,
          colors = colors,
          selectedId = props.selectedId,
          isRtl = props.rtl,
          reduceMotion = props.reduceMotion,
          onPageChange = { id -> onPageChange(PageChangeEvent(id)) },
          onMeasure = { h -> onMeasure(MeasureEvent(h.toDouble())) },
          onExercise = { dayId, exId -> onExercisePress(DayExercisePressEvent(dayId, exId)) },
        )
      }
    }

    // Exercise list of a single day, built from the blocks JSON.
    View<ProgramExerciseListProps>("ProgramExerciseListView") {
      val onMeasure by Event<MeasureEvent>()
      val onExercisePress by Event<ListExercisePressEvent>()
      Content { props: ProgramExerciseListProps ->
        val blocks = remember(props.blocksJson) { DayJson.blocks(props.blocksJson) }
        val colors = remember(props.paletteJson) { DayJson.colors(props.paletteJson) }
        // Unlike the pager, the list gets no selectedId or reduceMotion and reports no page
        // changes.
        DayListTrack(
          blocks = blocks,
          colors = colors,
          rtl = props.rtl,
          onMeasure = { h -> onMeasure(MeasureEvent(h.toDouble())) },
          onExercise = { id -> onExercisePress(ListExercisePressEvent(id)) },
        )
      }
    }
  }
}
