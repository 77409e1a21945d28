package app.cylario.focussetrail

/** One cell of the set rail. */
data class FocusSetRailItem(
  val id: String,
  val round: Int,
  val lane: String,
  val label: String,
  val accessibilityLabel: String,
  val done: Boolean,
  val current: Boolean,
  val reachable: Boolean,
  val stretch: Boolean,
)
