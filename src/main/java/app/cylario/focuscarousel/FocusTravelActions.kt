/*
 * Groups slot actions, pager events and rail callbacks into one value.
 */
package app.cylario.focuscarousel

class FocusTravelActions(
    val slot: FocusSlotActions,
    val pager: FocusPagerEvents,
    val railExpand: () -> Unit,
    val railSet: (String) -> Unit,
    val railDismiss: () -> Unit,
)
