/*
 * Pairs a string key with an integer member.
 */
package app.cylario.focusledger

data class LedgerWalkRow(val key: String, val member: Int)
