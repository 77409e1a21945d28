/*
 * Callable as (Int) -> Unit, it sends the index as an IndexEvent through onPagerSettle, the same
 * dispatch FocusCardsContent builds inline.
 */
package app.cylario.focuscarousel

import expo.modules.kotlin.views.EventHandle
import expo.modules.kotlin.views.FunctionalComposableScope

internal class PagerSettleAction(
  private val scope: FunctionalComposableScope,
  private val onPagerSettle: EventHandle<IndexEvent>,
) : (Int) -> Unit {
  override fun invoke(index: Int) {
    with(scope) { onPagerSettle(IndexEvent(index)) }
  }
}
