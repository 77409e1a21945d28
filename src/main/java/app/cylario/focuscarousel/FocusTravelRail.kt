/*
 * Immutable rail data: item JSON, previous stretch id, page rounds, label.
 */
package app.cylario.focuscarousel

data class FocusTravelRail(
    val itemsJson: String,
    val previousStretchId: String,
    val pageRounds: List<Double>,
    val openLabel: String,
)
