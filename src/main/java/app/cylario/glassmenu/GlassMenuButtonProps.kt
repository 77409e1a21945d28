package app.cylario.glassmenu

import expo.modules.kotlin.views.ComposeProps

// `menuJson` carries the menu tree as JSON; `themeJson` carries the theme
// tokens as a JSON object.
data class GlassMenuButtonProps(
  val systemImage: String = "",
  val glyphPointSize: Double = 15.0,
  val diameter: Double = 0.0,
  val controlAccessibilityLabel: String = "",
  val menuJson: String = "[]",
  val themeJson: String = "{}",
) : ComposeProps
