/*
 * Implements () -> Unit so it can stand in for a lambda; each call emits an EmptyEvent through
 * onRailExpand.
 */
package app.cylario.focuscarousel

import expo.modules.kotlin.views.EventHandle
import expo.modules.kotlin.views.FunctionalComposableScope

internal class RailExpandAction(
  private val scope: FunctionalComposableScope,
  private val onRailExpand: EventHandle<EmptyEvent>,
) : () -> Unit {
  override fun invoke() {
    with(scope) { onRailExpand(EmptyEvent()) }
  }
}
