/*
 * Immutable page record holding the parsed rail, optional slot and list of sets.
 */
package app.cylario.focuscarousel

internal data class FocusTravelModel(
  val id: String,
  val station: Int,
  val title: String?,
  val meta: String?,
  val own: Boolean,
  val count: String,
  val rail: FocusTravelRail,
  val slot: FocusSlotModel?,
  val sets: List<FocusSetPageModel>,
)
