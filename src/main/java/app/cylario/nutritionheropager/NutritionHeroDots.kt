package app.cylario.nutritionheropager

import androidx.compose.ui.graphics.Color

/** 分页指示点几何。 */
data class NutritionHeroDots(
  val height: Float = 7f,
  val inactiveWidth: Float = 7f,
  /** 当前页指示点的宽度 */
  val activeWidth: Float = 20f,
  val gap: Float = 6f,
  val durationMs: Int = 250,
  val inactive: Color = hexColor("#d6d6d9"),
)
