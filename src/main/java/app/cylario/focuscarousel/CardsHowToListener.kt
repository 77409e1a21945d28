/*
 * Wraps a card index in a StationEvent and sends it to JS as the how-to event through the view's
 * scope.
 */
package app.cylario.focuscarousel

import expo.modules.kotlin.views.EventHandle
import expo.modules.kotlin.views.FunctionalComposableScope

internal class CardsHowToListener(
    private val scope: FunctionalComposableScope,
    private val onCardHowTo: EventHandle<StationEvent>,
) : (Int) -> Unit {

    override fun invoke(index: Int) {
      with(scope) { onCardHowTo(StationEvent(index)) }
    }
  }
