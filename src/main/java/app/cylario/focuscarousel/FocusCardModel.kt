package app.cylario.focuscarousel

/** Decoded card payload. */
data class FocusCardModel(
    val id: String,
    val station: Int,
    val kind: String,
    val name: String,
    val art: FocusArt?,
    val chip: String?,
    val door: Boolean,
    val howTo: String,
    val openHint: String,
    val position: String?,
    val caption: String?,
    val panes: List<FocusPaneModel>,
    val lit: Int,
    val active: Boolean,
    val showHalfHint: String,
)
