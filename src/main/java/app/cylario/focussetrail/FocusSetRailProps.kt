package app.cylario.focussetrail

import expo.modules.kotlin.views.ComposeProps

/** Incoming props from JavaScript — names are the component contract. */
data class FocusSetRailProps(
  val itemsJson: String = "[]",
  val expanded: Boolean = false,
  val reduceMotion: Boolean = false,
  val previousStretchId: String = "",
  val pageRoundsJson: String = "[]",
  val pagerScope: String = "",
  val brand: String? = null,
  val ink: String? = null,
  val muted: String? = null,
  val currentInk: String? = null,
  val openAccessibilityLabel: String = ""
) : ComposeProps
