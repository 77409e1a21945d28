package app.cylario.focussetrail

/** Rail geometry: available width, scale, base segment width and item counts. */
internal class RailLayout(
  val availableWidth: Float,
  val scale: Float,
  val baseWidth: Float,
  val itemCount: Int,
  val prepCount: Int,
  val workingCount: Int
)
