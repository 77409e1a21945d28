package app.cylario.focusledger

/** A cell is addressed by key and field. */
data class LedgerCell(val key: String, val field: LedgerField)
