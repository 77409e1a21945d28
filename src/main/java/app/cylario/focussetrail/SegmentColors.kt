package app.cylario.focussetrail

import androidx.compose.ui.graphics.Color

/** Resolved segment colours. */
class SegmentColors(
  val brand: Color,
  val ink: Color,
  val muted: Color,
  val currentInk: Color
)
