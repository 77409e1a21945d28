/*
 * Carries lists of names and tags, an active index and two nullable integers.
 */
package app.cylario.focusledger

data class LedgerPair(
    val names: List<String>,
    val tags: List<String>,
    val active: Int,
    val live: Int?,
    val justLoggedHalf: Int?,
)
