package app.cylario.focusledger

/** Display state of a ledger row. */
enum class LedgerTone { DONE, LIVE, NEXT }
