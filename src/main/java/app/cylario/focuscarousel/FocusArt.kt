package app.cylario.focuscarousel

/**
 * Lightweight representation of media artwork.
 */
data class FocusArt(
    val uri: String,
    val blurhash: String? = null,
    val thumbnailUri: String? = null
)
