package app.cylario.focuscarousel

/** One figure of a pair row: the field it opens, its text and unit, and whether it is open. */
data class FocusPairFigureModel(
    val field: String,
    val text: String,
    val unit: String?,
    val label: String,
    val hint: String?,
    val open: Boolean,
    val flies: Boolean,
)
