/*
 * Font weights that ledger text can take, from lightest to heaviest.
 */
package app.cylario.focusledger

enum class LedgerWeight {
    MEDIUM,
    SEMIBOLD,
    BOLD,
}
