/*
 * Callable as (Int) -> Unit; the index passed in is wrapped in a MemberEvent and sent through
 * onPairLog.
 */
package app.cylario.focuscarousel

import expo.modules.kotlin.views.EventHandle
import expo.modules.kotlin.views.FunctionalComposableScope

internal class PairLogAction(
  private val scope: FunctionalComposableScope,
  private val onPairLog: EventHandle<MemberEvent>,
) : (Int) -> Unit {
  override fun invoke(index: Int) {
    with(scope) { onPairLog(MemberEvent(index)) }
  }
}
