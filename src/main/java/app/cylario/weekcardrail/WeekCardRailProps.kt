package app.cylario.weekcardrail

import expo.modules.kotlin.views.ComposeProps

/** Props for the week rail: cards and palette as JSON, the layout direction and reduce motion. */
data class WeekCardRailProps(
  val cardsJson: String = "[]",
  val paletteJson: String = "{}",
  val rtl: Boolean = true,
  val reduceMotion: Boolean = false,
) : ComposeProps
