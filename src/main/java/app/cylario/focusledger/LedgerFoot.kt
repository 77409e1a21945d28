package app.cylario.focusledger

/** The foot's buttons: a primary one and an optional secondary one. */
data class LedgerFoot(
    val primary: String,
    val primaryAction: String,
    /** null when the primary stands alone. */
    val secondary: String?,
    val secondaryAction: String?,
)
