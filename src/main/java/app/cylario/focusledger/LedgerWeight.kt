/*
 * Font weights that ledger text can take, from lightest to heaviest.
 */
package app.cylario.focusledger

internal enum class LedgerWeight {
    MEDIUM,
    SEMIBOLD,
    BOLD,
}
