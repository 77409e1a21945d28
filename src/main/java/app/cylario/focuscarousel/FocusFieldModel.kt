package app.cylario.focuscarousel

/**
 * Immutable state of one focus field: a nullable numeric value alongside its display text and
 * flags.
 */
data class FocusFieldModel(
    val field: String,
    val value: Double?,
    val decimals: Int,
    val unit: String,
    val unset: String,
    val label: String,
    val hint: String,
    val dimmed: Boolean,
    val editing: Boolean,
)
