/*
 * Holds colours, flags, a per-role type scale, band height and dots for the nutrition hero pager;
 * size and line read a role's pair from type.
 */
package app.cylario.nutritionheropager

import androidx.compose.ui.graphics.Color

data class NutritionHeroTheme(
  val card: Color = hexColor("#ffffff"),
  val fg: Color = hexColor("#09090b"),
  val muted: Color = hexColor("#71717a"),
  val brand: Color = hexColor("#026e32"),
  val ink: Color = hexColor("#09090b"),
  val onInk: Color = hexColor("#ffffff"),
  val dark: Boolean = false,
  val reduceMotion: Boolean = false,
  val type: Map<String, Pair<Float, Float>> = emptyMap(), // role → (size, lineHeight)
  val band: Float = 172f,
  val dots: NutritionHeroDots = NutritionHeroDots(),
) {
  fun size(role: String): Float = type[role]?.first ?: 14f
  fun line(role: String): Float = type[role]?.second ?: 20f
}
