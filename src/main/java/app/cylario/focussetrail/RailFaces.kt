/*
 * Pairs one font family for the current item with one for the others.
 */
package app.cylario.focussetrail

import androidx.compose.ui.text.font.FontFamily

internal class RailFaces(
  val current: FontFamily,
  val other: FontFamily
)
