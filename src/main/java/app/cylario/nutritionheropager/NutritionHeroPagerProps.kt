package app.cylario.nutritionheropager

import expo.modules.kotlin.views.ComposeProps

/**
 * Props for the hero pager: cards and theme as JSON, and the height the pager may take (<= 0
 * leaves the card height unset).
 */
data class NutritionHeroPagerProps(
  val cardsJson: String = "[]",
  val themeJson: String = "{}",
  val availableHeight: Double = 0.0,
) : ComposeProps
