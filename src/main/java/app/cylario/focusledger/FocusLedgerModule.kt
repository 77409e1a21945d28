/*
 * Registers an Expo module that exposes a constant and a Compose-rendered view to JavaScript. The
 * view's declared events are wrapped in a LedgerEvents object passed to FocusLedgerRoot, so each
 * composable callback becomes a typed event record sent to JS.
 */
package app.cylario.focusledger

import androidx.compose.runtime.remember
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class FocusLedgerModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("FocusLedger")

    Constant("hasLedgerView") { true }

    View<FocusLedgerProps>("FocusLedgerView") {
      // Each delegated event is invoked like a function inside Content to dispatch its record.
      val onLedgerCommit by Event<LedgerCommitEvent>()
      val onLedgerAction by Event<LedgerActionEvent>()
      val onLedgerHeight by Event<LedgerHeightEvent>()
      val onLedgerDecodeFailure by Event<LedgerEmptyEvent>()
      val onLedgerEditing by Event<LedgerEditingEvent>()

      Content { props ->
        // Forwards the composable's callbacks to the JS events; created once per composition.
        val events = remember {
          object : LedgerEvents {
            override fun commit(key: String, field: String, value: Double) {
              onLedgerCommit(LedgerCommitEvent(key, field, value))
            }

            override fun action(action: LedgerAction) {
              onLedgerAction(
                LedgerActionEvent(
                  action.action,
                  action.member,
                  action.key,
                  action.figures?.let { LedgerFiguresRecord(it.load, it.reps) },
                )
              )
            }

            override fun height(height: Double) {
              onLedgerHeight(LedgerHeightEvent(height))
            }

            override fun editing(editing: Boolean) {
              onLedgerEditing(LedgerEditingEvent(editing))
            }

            override fun decodeFailure() {
              // The failure event carries no payload, so an empty record is sent.
              onLedgerDecodeFailure(LedgerEmptyEvent())
            }
          }
        }
        FocusLedgerRoot(props, events)
      }
    }
  }
}
