/*
 * Forwards a card index and a member number to JS as one StationMemberEvent through the view's
 * scope, keeping the index first and the member second.
 */
package app.cylario.focuscarousel

import expo.modules.kotlin.views.EventHandle
import expo.modules.kotlin.views.FunctionalComposableScope

internal class CardsMemberListener(
    private val scope: FunctionalComposableScope,
    private val onCardMember: EventHandle<StationMemberEvent>,
) : (Int, Int) -> Unit {

    override fun invoke(index: Int, member: Int) {
      with(scope) { onCardMember(StationMemberEvent(index, member)) }
    }
  }
