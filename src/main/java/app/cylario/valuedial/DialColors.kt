package app.cylario.valuedial

import androidx.compose.ui.graphics.Color

/** The dial's own ink. */
internal class DialColors(
  val dark: Boolean,
  val figure: Color,
  val brand: Color,
  val ground: Color,
  /** The dial's own face. */
  val card: Color,
  val border: Color,
) {
  /** The unit standing after the number: the figure's colour, partly faded. */
  val unit: Color
    get() = figure.copy(alpha = 0.68f)
}
