package app.cylario.focuscarousel

/** Plain-data snapshot of one slot's resolved tokens. */
data class FocusSlotModel(
    val kind: String,
    val shape: String?,
    val load: FocusFieldModel?,
    val reps: FocusFieldModel?,
    val bodyweight: String?,
    val text: String?,
    val rows: List<FocusPairRowModel>?,
    val rest: FocusRestModel?,
    val live: Boolean,
)
