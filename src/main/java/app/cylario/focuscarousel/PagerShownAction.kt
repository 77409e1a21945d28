/*
 * Callable as (Int) -> Unit; each index is wrapped in an IndexEvent and emitted through
 * onPagerShown within the scope.
 */
package app.cylario.focuscarousel

import expo.modules.kotlin.views.EventHandle
import expo.modules.kotlin.views.FunctionalComposableScope

internal class PagerShownAction(
  private val scope: FunctionalComposableScope,
  private val onPagerShown: EventHandle<IndexEvent>,
) : (Int) -> Unit {
  override fun invoke(index: Int) {
    with(scope) { onPagerShown(IndexEvent(index)) }
  }
}
