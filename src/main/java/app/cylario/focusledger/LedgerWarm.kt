/*
 * Groups ledger rows with a current index and two strings.
 */
package app.cylario.focusledger

data class LedgerWarm(
    val rows: List<LedgerRow>,
    val current: Int,
    val after: String,
    val summary: String,
)
