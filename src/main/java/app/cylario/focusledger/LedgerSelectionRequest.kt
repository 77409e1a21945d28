/*
 * Names the cell a selection targets, either to edit it or to carry a scrub's commit.
 */
package app.cylario.focusledger

sealed interface LedgerSelectionRequest {
    val cell: LedgerCell

    data class Edit(override val cell: LedgerCell) : LedgerSelectionRequest

    data class Scrub(val change: LedgerCommit) : LedgerSelectionRequest {
        override val cell: LedgerCell get() = change.cell
    }
}
