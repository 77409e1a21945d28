/*
 * Registers an Expo module that gives JavaScript two constant flags and three Compose-backed
 * native views. Each view passes its typed props to a composable and turns that composable's
 * callbacks into JavaScript events. Ruler commits carry the chosen Double, and the other events
 * carry an empty payload.
 */
package app.cylario.valuedial

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class ValueDialModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("ValueDial")

    // Both flags are fixed at true and are not computed at runtime.
    Constant("hasFigureView") { true }
    Constant("hasLiftView") { true }

    View("ValueRulerView") {
      val onRulerCommit by Event<RulerCommitEvent>()
      val onRulerDismiss by Event<EmptyEvent>()

      Content { props: ValueRulerProps ->
        // The ruler is always laid out left-to-right, even in RTL locales.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
          ValueRulerContent(
            props,
            { value: Double -> onRulerCommit(RulerCommitEvent(value)) },
            { onRulerDismiss(EmptyEvent()) }
          )
        }
      }
    }

    // This view and ValueLiftView both declare an event named onFigureLift, so JavaScript listens
    // under the same name for either view.
    View("ValueFigureView") {
      val onFigureLift by Event<EmptyEvent>()

      Content { props: ValueFigureProps ->
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
          // Like the ruler, the figure is forced left-to-right, and size is converted to Float
          // before it is passed in.
          ShelfFigure(
            props.value,
            props.decimals,
            props.unit,
            props.size.toFloat(),
            props.hidden,
            { onFigureLift(EmptyEvent()) },
            Modifier.fillMaxSize()
          )
        }
      }
    }

    View("ValueLiftView") {
      val onFigureLift by Event<EmptyEvent>()

      // The props are ignored, and only the lift callback reaches ShelfLift.
      Content { _: ValueLiftProps ->
        Box(Modifier.fillMaxSize()) {
          ShelfLift(
            { onFigureLift(EmptyEvent()) },
            Modifier.fillMaxSize()
          )
        }
      }
    }
  }
}
