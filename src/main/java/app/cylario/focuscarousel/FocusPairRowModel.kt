package app.cylario.focuscarousel

/** One member row of a pair slot: its mark, name and figures. */
data class FocusPairRowModel(
    val letter: String,
    val name: String,
    val muscle: String?,
    val banked: Boolean,
    val lit: Boolean,
    val dimmed: Boolean,
    val markLabel: String,
    val nameLabel: String,
    val nameHint: String?,
    val figures: List<FocusPairFigureModel>,
)
