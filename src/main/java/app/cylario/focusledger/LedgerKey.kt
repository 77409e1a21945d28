/*
 * Pad presses are a digit, a decimal point or a backspace.
 */
package app.cylario.focusledger

/// Keys of the numeric pad.
sealed interface LedgerKey {
    data class Digit(val value: Int) : LedgerKey
    data object Dot : LedgerKey
    data object Back : LedgerKey
}
