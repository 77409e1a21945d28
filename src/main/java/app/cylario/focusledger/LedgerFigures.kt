package app.cylario.focusledger

/**
 * The figures a rendered screen carries: load and reps, each possibly bare.
 * `null` is an answer — bare has its own rendering.
 */
data class LedgerFigures(
    val load: Double?,
    val reps: Double?,
)
