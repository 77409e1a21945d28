/*
 * Callable as (Int) -> Unit; each index is wrapped in a MemberEvent and emitted through
 * onPairLight within the scope.
 */
package app.cylario.focuscarousel

import expo.modules.kotlin.views.EventHandle
import expo.modules.kotlin.views.FunctionalComposableScope

internal class PairLightAction(
  private val scope: FunctionalComposableScope,
  private val onPairLight: EventHandle<MemberEvent>,
) : (Int) -> Unit {
  override fun invoke(index: Int) {
    with(scope) { onPairLight(MemberEvent(index)) }
  }
}
