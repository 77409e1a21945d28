/*
 * A () -> Unit callback; each call emits an EmptyEvent through onPagerDragBegin within the
 * composable scope it was built with.
 */
package app.cylario.focuscarousel

import expo.modules.kotlin.views.EventHandle
import expo.modules.kotlin.views.FunctionalComposableScope

internal class PagerDragBeginAction(
  private val scope: FunctionalComposableScope,
  private val onPagerDragBegin: EventHandle<EmptyEvent>,
) : () -> Unit {
  override fun invoke() {
    with(scope) { onPagerDragBegin(EmptyEvent()) }
  }
}
