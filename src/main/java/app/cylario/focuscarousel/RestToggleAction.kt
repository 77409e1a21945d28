/*
 * Callable as a plain () -> Unit; every call sends an EmptyEvent through onRestToggle inside the
 * given composable scope.
 */
package app.cylario.focuscarousel

import expo.modules.kotlin.views.EventHandle
import expo.modules.kotlin.views.FunctionalComposableScope

internal class RestToggleAction(
  private val scope: FunctionalComposableScope,
  private val onRestToggle: EventHandle<EmptyEvent>,
) : () -> Unit {
  override fun invoke() {
    with(scope) { onRestToggle(EmptyEvent()) }
  }
}
