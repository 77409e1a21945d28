package app.cylario.focuscarousel

/** One pane of a pair card: its name, art, letter tag and whether it opens the how-to. */
data class FocusPaneModel(
    val name: String,
    val art: FocusArt?,
    val letter: String,
    val door: Boolean,
)
