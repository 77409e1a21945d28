package app.cylario.focuscarousel

/** One page of the ambient ground: its id and the art behind it, if any. */
data class FocusGroundModel(
    val id: String,
    val art: FocusArt?,
)
