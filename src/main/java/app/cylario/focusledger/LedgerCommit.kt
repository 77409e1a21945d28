package app.cylario.focusledger

/** A committed numeric value for a cell. */
data class LedgerCommit(val cell: LedgerCell, val value: Double)
