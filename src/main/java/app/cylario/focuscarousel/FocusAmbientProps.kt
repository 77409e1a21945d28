/*
 * Props for the ambient view; unset JSON props default to an empty array or object.
 */
package app.cylario.focuscarousel

import expo.modules.kotlin.views.ComposeProps

internal data class FocusAmbientProps(
  val groundsJson: String = "[]",
  val activeId: String = "",
  val shelfTop: Double = 0.0,
  val matrixJson: String = "[]",
  val themeJson: String = "{}",
) : ComposeProps
