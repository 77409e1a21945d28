/*
 * Adapts the no-argument drag-begin callback into an EmptyEvent sent to JS through the scope, so
 * each call fires exactly one event.
 */
package app.cylario.focuscarousel

import expo.modules.kotlin.views.EventHandle
import expo.modules.kotlin.views.FunctionalComposableScope

internal class CardsPagerDragBeginListener(
    private val scope: FunctionalComposableScope,
    private val onPagerDragBegin: EventHandle<EmptyEvent>,
) : () -> Unit {

    override fun invoke() {
      with(scope) { onPagerDragBegin(EmptyEvent()) }
    }
  }
