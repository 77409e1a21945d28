/*
 * Adapts a pager-settle callback that takes a page index into an IndexEvent, which it sends to JS
 * through the view's scope.
 */
package app.cylario.focuscarousel

import expo.modules.kotlin.views.EventHandle
import expo.modules.kotlin.views.FunctionalComposableScope

internal class CardsPagerSettleListener(
    private val scope: FunctionalComposableScope,
    private val onPagerSettle: EventHandle<IndexEvent>,
) : (Int) -> Unit {

    override fun invoke(index: Int) {
      with(scope) { onPagerSettle(IndexEvent(index)) }
    }
  }
