/*
 * A () -> Unit callback object; each call emits an EmptyEvent through onRailDismiss within the
 * scope it holds.
 */
package app.cylario.focuscarousel

import expo.modules.kotlin.views.EventHandle
import expo.modules.kotlin.views.FunctionalComposableScope

internal class RailDismissAction(
  private val scope: FunctionalComposableScope,
  private val onRailDismiss: EventHandle<EmptyEvent>,
) : () -> Unit {
  override fun invoke() {
    with(scope) { onRailDismiss(EmptyEvent()) }
  }
}
