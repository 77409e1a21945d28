/*
 * Props an Expo Compose view receives, each with a default; the menu tree and theme arrive as JSON
 * strings.
 */
package app.cylario.glassmenu

import expo.modules.kotlin.views.ComposeProps

data class GlassMenuFieldProps(
  val label: String = "",
  val cornerRadius: Double = 14.0,
  val controlHeight: Double = 32.0,
  val controlWidth: Double = 0.0,
  val controlAccessibilityLabel: String = "",
  val menuJson: String = "[]",
  val themeJson: String = "{}",
) : ComposeProps
