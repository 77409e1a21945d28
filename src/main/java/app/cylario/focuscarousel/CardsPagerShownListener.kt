/*
 * Adapts a pager-shown callback that takes a page index into an IndexEvent, which it sends to JS
 * through the view's scope.
 */
package app.cylario.focuscarousel

import expo.modules.kotlin.views.EventHandle
import expo.modules.kotlin.views.FunctionalComposableScope

internal class CardsPagerShownListener(
    private val scope: FunctionalComposableScope,
    private val onPagerShown: EventHandle<IndexEvent>,
) : (Int) -> Unit {

    override fun invoke(index: Int) {
      with(scope) { onPagerShown(IndexEvent(index)) }
    }
  }
