package app.cylario.focusledger

/** A ledger action with its optional member, key and figures. */
data class LedgerAction(
    val action: String,
    val member: Int? = null,
    val key: String? = null,
    val figures: LedgerFigures? = null,
)
