/*
 * Default palette as packed ARGB values; only mutedFill is translucent, with alpha 0x1F, so it
 * tints whatever lies beneath.
 */
package app.cylario.programdaypager

import androidx.compose.ui.graphics.Color

data class DayColors(
  val foreground: Color = Color(0xFF09090B),
  val muted: Color = Color(0xFF71717A),
  val mutedFill: Color = Color(0x1F787880),
  val card: Color = Color(0xFFF2F2F7),
  val background: Color = Color(0xFFFFFFFF),
  val brand: Color = Color(0xFF026E32),
  val border: Color = Color(0xFFD6D6D9),
)
