package app.cylario.glassmenu

import expo.modules.kotlin.views.ComposeProps

/**
 * Props for the `GlassStepButton` Compose view. Every field has a default so the view can be
 * created before any prop arrives.
 */
data class GlassStepButtonProps(
  val label: String = "",
  /** Button tone, "outline" by default. */
  val tone: String = "outline",
  val cornerRadius: Double = 16.0,
  val disabled: Boolean = false,
  val controlAccessibilityLabel: String = "",
  /** Menu tree as JSON; an empty array by default. */
  val menuJson: String = "[]",
  val themeJson: String = "{}",
) : ComposeProps
