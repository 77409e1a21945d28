/*
 * One exercise row as DayJson builds it; its nullable fields stay null when their JSON key is
 * missing.
 */
package app.cylario.programdaypager

data class DayRow(
  val id: String,
  val position: String,
  val name: String,
  val muscles: String?,
  val rampUp: String?,
  val figure: String,
  val detail: String?,
  val image: DayImage?,
  val prep: Boolean,
  val accessibilityLabel: String,
  val door: Boolean,
  val openHint: String,
)
