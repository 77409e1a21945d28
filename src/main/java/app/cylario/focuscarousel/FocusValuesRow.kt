/*
 * Lays out a slot's value row: the bodyweight text or a load field, then an optional reps field
 * after a thin divider. Each field shows a ShelfFigure when it has a value, or an unset
 * placeholder over a ShelfLift otherwise. Either way, a tap or an accessibility click runs one
 * shared request that reports a FocusFieldOpen to onOpen. Local open state marks that this field
 * asked to open and clears once the model stops editing.
 */
package app.cylario.focuscarousel

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.unit.dp

import app.cylario.valuedial.ShelfFigure
import app.cylario.valuedial.ShelfLift

@Composable
fun FocusValuesRow(
  slot: FocusSlotModel,
  theme: FocusTheme,
  onOpen: (FocusFieldOpen) -> Unit,
) {
  Row(
    modifier = Modifier.fillMaxSize().padding(bottom = 8.dp),
    horizontalArrangement = Arrangement.Center,
    verticalAlignment = Alignment.CenterVertically,
  ) {
    val load = slot.load
    val reps = slot.reps
    // For countOnly the bodyweight text takes the load's place in a box of the same 172 by 71 dp
    // size, so slot.load is ignored here even if set.
    if (slot.shape == "countOnly") {
      Box(Modifier.width(FocusFieldMetrics.WIDTH.dp).height(FocusFieldMetrics.FIGURE_LINE.dp), contentAlignment = Alignment.Center) {
        FocusText(slot.bodyweight.orEmpty(), theme, role = "lg", weight = FocusWeight.Bold, color = theme.ink, scale = 1.0)
      }
    } else if (load != null) {
      FocusValueField(load, theme, slot.live, onOpen)
    }
    if (slot.shape != "loadOnly" && reps != null) {
      // The divider appears only when something sits to its left, so a reps-only slot with no load
      // shows just the reps field.
      if (load != null || slot.shape == "countOnly") {
        Box(Modifier.width(rememberPixel().dp).height(56.dp).background(theme.hairline.copy(alpha = 0.16f)))
      }
      FocusValueField(reps, theme, slot.live, onOpen)
    }
  }
}

@Composable
private fun FocusValueField(
  field: FocusFieldModel,
  theme: FocusTheme,
  live: Boolean,
  onOpen: (FocusFieldOpen) -> Unit,
) {
  val density = LocalDensity.current.density
  val anchor = remember { FocusWindowAnchor() }
  var open by remember { mutableStateOf(false) }
  // Keyed on editing, so when editing ends open drops back to false and the figure is no longer
  // armed.
  LaunchedEffect(field.editing) { if (!field.editing) open = false }

  // Rebuilt whenever live, field, onOpen, anchor or density change, so the lambda never acts on a
  // stale field.
  val openRequest = remember(live, field, onOpen, anchor, density) {
    {
      if (live && !field.editing) {
        // With no value there is no figure to anchor, so open stays false and the request carries
        // -1, zero coordinates and null.
        if (field.value == null) {
          open = false
          onOpen(FocusFieldOpen(field.field, -1, 0f, 0f, 0f, 0f, null))
        } else {
          open = true
          onOpen(anchor.openAt(field.field, -1, density))
        }
      }
    }
  }

  Box(
    modifier = Modifier
      .size(FocusFieldMetrics.WIDTH.dp, FocusFieldMetrics.FIGURE_LINE.dp)
      .windowAnchor(anchor)
      .alpha(if (field.dimmed) FocusFieldMetrics.DIMMED else 1f)
      .clearAndSetSemantics {
        contentDescription = field.label
        role = Role.Button
        // Returning true reports the click as handled.
        onClick(label = field.hint) { openRequest(); true }
      },
    contentAlignment = Alignment.Center,
  ) {
    val value = field.value
    if (value != null) {
      ShelfFigure(
        value = value,
        fractionDigits = field.decimals,
        unit = field.unit,
        size = FocusFieldMetrics.FIGURE,
        hidden = open && field.editing,
        onLift = openRequest,
        modifier = Modifier.fillMaxSize(),
      )
    } else {
      FocusText(field.unset, theme, role = "title", weight = FocusWeight.Bold, color = theme.mutedInk, scale = 1.0)
      ShelfLift(onLift = openRequest, modifier = Modifier.fillMaxSize())
    }
    // Blocks touches while the slot is not live.
    if (!live) TouchShield()
  }
}
