package app.cylario.nutritionheropager

import androidx.compose.ui.text.font.FontFamily

/**
 * 字重 → FontFamily，按字重显式传入对应的字体族。
 */
class NutritionHeroFaces(
  val regular: FontFamily,
  val medium: FontFamily,
  val bold: FontFamily,
)
