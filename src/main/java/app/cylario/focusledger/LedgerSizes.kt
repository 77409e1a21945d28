package app.cylario.focusledger

/** Row heights and figure sizes for completed rows and for the live row. */
data class LedgerSizes(val doneRow: Double, val doneFigure: Double, val liveRow: Double, val liveFigure: Double)
