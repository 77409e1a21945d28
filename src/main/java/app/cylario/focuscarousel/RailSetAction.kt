/*
 * Implements (String) -> Unit; the given id is wrapped in an IdEvent and dispatched through
 * onRailSet within the scope.
 */
package app.cylario.focuscarousel

import expo.modules.kotlin.views.EventHandle
import expo.modules.kotlin.views.FunctionalComposableScope

internal class RailSetAction(
  private val scope: FunctionalComposableScope,
  private val onRailSet: EventHandle<IdEvent>,
) : (String) -> Unit {
  override fun invoke(id: String) {
    with(scope) { onRailSet(IdEvent(id)) }
  }
}
