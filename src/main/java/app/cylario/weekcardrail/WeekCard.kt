package app.cylario.weekcardrail

/**
 * One decoded week card.
 */
data class WeekCard(
  val id: String,
  val index: Int,
  val eyebrow: String,
  val title: String,
  val word: String?,
  val tone: String,
  val mark: String,
  val today: Boolean,
  val accessibilityLabel: String,
  val door: Boolean,
)
