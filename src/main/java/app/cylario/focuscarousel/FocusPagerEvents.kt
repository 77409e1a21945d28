/*
 * Bundles the three callbacks a FocusPagingTrack fires: the page it settled on after a user
 * scroll, each new page shown under the hand, and the moment a drag grips the pager.
 */
package app.cylario.focuscarousel

class FocusPagerEvents(
    val onSettle: (Int) -> Unit,
    val onShown: (Int) -> Unit,
    val onDragBegin: () -> Unit,
)
