package app.cylario.nutritionheropager

/** One page of the hero pager. */
data class NutritionHeroCardModel(
  val id: String,
  val art: NutritionHeroArt,
  val artLabel: String,
  val label: String,
  val title: String,
  val line: String?,
  val lineSpoken: String?,
  val cta: String,
  val systemImage: String
)
