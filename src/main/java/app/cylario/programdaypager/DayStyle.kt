/*
 * Holds fixed dp spacing, corner radii and image and badge sizes for the pager, plus a
 * pressed-state alpha; because it is an object, every page reads the same values.
 */
package app.cylario.programdaypager

import androidx.compose.ui.unit.dp

/**
 * Layout geometry for the pager. Sizes/spacing only — colors come from [DayColors].
 */
internal object DayStyle {
  val edge = 20.dp
  val pageGap = 12.dp
  val peek = 16.dp
  val inset = 16.dp
  val rowGap = 12.dp
  val frameInset = 10.dp
  val rowY = 8.dp
  val pageRadius = 20.dp
  val frameRadius = 16.dp
  val picRadius = 10.dp
  val picWidth = 74.dp
  val picHeight = 55.dp
  val heroWidth = 440.dp
  val heroHeight = 196.dp
  val badge = 22.dp
  const val PRESSED_ALPHA = 0.7f
}
