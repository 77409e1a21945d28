/*
 * Lists the two editable fields, each with its wire name.
 */
package app.cylario.focusledger

enum class LedgerField(val wire: String) {
    LOAD("load"),
    REPS("reps"),
}
