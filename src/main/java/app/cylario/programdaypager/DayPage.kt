package app.cylario.programdaypager

/** A day page: header, an optional eyebrow, and its exercise groups. */
data class DayPage(
  val id: String,
  val eyebrow: String?,
  val tone: String,
  val title: String,
  val size: String,
  val hero: DayImage?,
  val blocks: List<DayBlock>,
  val emptyNote: String?,
)
