package app.cylario.glassmenu

import expo.modules.kotlin.views.ComposeProps

/**
 * Props for the fused glass control cluster. Items and theme arrive as JSON
 * strings.
 *
 * [spacing] == 0: non-morphing cluster.
 */
data class GlassControlClusterProps(
  val itemsJson: String = "[]",
  val diameter: Double = 34.0,
  val gap: Double = 4.0,
  /** Morph motion distance, in dp — 0 = no morph. */
  val spacing: Double = 0.0,
  val themeJson: String = "{}",
) : ComposeProps
