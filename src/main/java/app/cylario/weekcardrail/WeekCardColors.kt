package app.cylario.weekcardrail

import androidx.compose.ui.graphics.Color

/**
 * The rail's palette, passed in as a prop. Defaults exist for a rail built
 * without any.
 */
data class WeekCardColors(
  val foreground: Color = Color(0xFF09090B),
  val muted: Color = Color(0xFF71717A),
  val mutedFill: Color = Color(0x1F78788C),
  val card: Color = Color(0xFFF2F2F7),
  val brand: Color = Color(0xFF34C759),
  val brandForeground: Color = Color.White,
)
