/*
 * Callbacks for toggling an id, opening a movement, searching, and trail presses.
 */
package app.cylario.exercisepicklist

class PickListEvents(
    val onToggle: (Int) -> Unit,
    val onOpenMovement: (Int) -> Unit,
    val onQueryChange: (String) -> Unit,
    val onTrailPress: (String) -> Unit,
)
