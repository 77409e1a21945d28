/*
 * Drives the ledger screen's cell editor, its overlay of values not yet confirmed, and the handoff
 * hold timer, all kept as Compose state so the UI recomposes when they change. Taps, keypad
 * presses and scrubs come in through the public methods. An editor close or a scrub becomes a
 * commit, which records the value in pending and forwards it to events. When the target row is not
 * the current one, the controller sends a navigation action and queues a request in selection.
 * onStateChange must then be called with every new state: it closes stale edits, reconciles
 * pending and replays the queued request once its row is current.
 */
package app.cylario.focusledger

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * latest is read only when an action is sent; if it returns null, the handoff resets to an empty
 * LedgerHandoff.
 */
class LedgerController(
    private val events: LedgerEvents,
    private val latest: () -> LedgerState?,
) {
    var editor by mutableStateOf(LedgerEditor())
        private set
    var pending by mutableStateOf(LedgerPending())
        private set
    var handoff by mutableStateOf(LedgerHandoff())
        private set
    var holdEpoch by mutableIntStateOf(0)
        private set
    var holdMs by mutableLongStateOf(0L)
        private set
    var lastCell by mutableStateOf<LedgerCell?>(null)
        private set

    private val selection = LedgerSelection()
    private var lastSnapshot: LedgerState? = null
    private var scrubOpensEditor = false

    fun open(cell: LedgerCell, state: LedgerState) {
        // Closing first commits the previous cell's draft before the editor is replaced.
        if (editor.focus != null) close(state)
        // spec is null when the cell's row is not among the editable rows.
        val spec = state.editableRows.firstOrNull { it.key == cell.key }?.spec(cell.field)
        editor = LedgerEditor().open(cell, pending.value(cell, state.editableRows), spec)
    }

    fun close(state: LedgerState) {
        val cell = editor.focus ?: return
        lastCell = cell
        val draft = pending.value(cell, state.editableRows)
        // A null result means nothing changed, so no commit or event follows.
        val commit = editor.commitOnClose(draft)
        editor = LedgerEditor()
        commit?.let { commit(it, state) }
    }

    fun toggleKeypad(state: LedgerState) {
        if (editor.focus != null) close(state)
        else state.keypadCell(lastCell)?.let { selectCell(it, state) }
    }

    fun next(state: LedgerState) {
        val cell = editor.focus ?: return
        // The following cell is looked up from the cell that was just closed, after its value has
        // been committed.
        close(state)
        state.nextCell(cell)?.let { selectCell(it, state) }
    }

    fun press(key: LedgerKey) {
        editor = editor.press(key)
    }

    fun set(value: Double) {
        editor = editor.set(value)
    }

    fun commit(change: LedgerCommit, state: LedgerState) {
        // Falls back to the editable rows when there is no receipt yet.
        val receiptRow = (state.receiptRows ?: state.editableRows).firstOrNull { it.key == change.cell.key }
        // transient is true only outside warmup, when the foot's primary action is not "update"
        // and the matching row is not DONE.
        val transient = state.stage != LedgerStage.WARMUP &&
            state.foot.primaryAction != "update" &&
            receiptRow?.tone != LedgerTone.DONE
        pending = pending.record(change, transient)
        events.commit(change.cell.key, change.cell.field.wire, change.value)
    }

    fun action(action: LedgerAction) {
        // Every action cancels any running hold before the handoff is replaced.
        stopHold()
        handoff = latest()?.let { handoff.request(action.action, action.key, it) }
            ?: LedgerHandoff()
        events.action(action)
    }

    fun footAction(name: String, state: LedgerState) {
        if (name == "log") {
            // If repsToAsk finds a reps cell, "log" opens that cell for input and no action is
            // sent.
            state.repsToAsk(pending)?.let {
                open(it, state)
                return
            }
        }
        action(LedgerAction(name))
    }

    fun pick(member: Int, state: LedgerState) {
        close(state)
        action(LedgerAction("pickMember", member))
    }

    fun selectRow(key: String, state: LedgerState) {
        close(state)
        // Clearing drops any older queued request, and its scrub flag, so it is not replayed on the
        // row being navigated to.
        selection.clear()
        scrubOpensEditor = false
        action(LedgerAction("goToRow", key = key))
    }

    fun selectCell(cell: LedgerCell, state: LedgerState) {
        if (state.stage == LedgerStage.WARMUP) {
            open(cell, state)
            return
        }
        state.rows.firstOrNull { it.key == cell.key }?.let { row ->
            if (row.tone == LedgerTone.DONE && row.key != state.bigKey) {
                selectRow(row.key, state)
                selection.request(LedgerSelectionRequest.Edit(cell))
            } else {
                open(cell, state)
            }
            return
        }
        // For a cell known only from walk, it navigates with goToRow when its receipt row is DONE
        // and with pickMember otherwise, passing staged.member.
        state.walk?.firstOrNull { it.key == cell.key }?.let { staged ->
            close(state)
            selection.request(LedgerSelectionRequest.Edit(cell))
            val resident = state.receiptRows
                ?.firstOrNull { it.key == cell.key }?.tone == LedgerTone.DONE
            action(
                LedgerAction(
                    if (resident) "goToRow" else "pickMember",
                    staged.member,
                    cell.key,
                ),
            )
        }
    }

    fun scrub(cell: LedgerCell, value: Double, state: LedgerState) {
        // The flag carries across navigation, so a deferred scrub reopens the editor only if an
        // edit was in progress when the scrub began.
        val editing = editor.focus != null || scrubOpensEditor
        val row = state.rows.firstOrNull { it.key == cell.key }
        if (state.stage != LedgerStage.WARMUP && row?.tone == LedgerTone.DONE && row.key != state.bigKey) {
            selectRow(row.key, state)
            scrubOpensEditor = editing
            selection.request(LedgerSelectionRequest.Scrub(LedgerCommit(cell, value)))
            return
        }
        // Without an open editor, a scrub commits its value directly and opens nothing.
        if (editing && editor.focus != cell) open(cell, state)
        if (editor.focus == cell) editor = editor.set(value)
        commit(LedgerCommit(cell, value), state)
    }

    fun checkWarm(key: String, state: LedgerState) {
        val rows = state.warm?.rows.orEmpty()
        val row = rows.firstOrNull { it.key == key } ?: return
        val reps = LedgerCell(key, LedgerField.REPS)
        val reopened = editor.focus == reps
        // When the reps editor is open, its uncommitted entry is read, because close has not yet
        // pushed it into pending.
        val value = if (reopened) editor.entry?.commit()?.first
        else pending.value(reps, rows)
        // A null value counts as 0.0, so an unfinished row with no reps opens the reps editor
        // instead of being submitted.
        if (row.tone != LedgerTone.DONE && (value ?: 0.0) <= 0.0) {
            open(reps, state)
            return
        }
        // Closing here lands any open draft in pending before the figures are read.
        close(state)
        val figures = LedgerFigures(
            pending.value(LedgerCell(key, LedgerField.LOAD), rows),
            pending.value(reps, rows),
        )
        action(LedgerAction("warmCheck", key = key, figures = figures))
        pending = pending.forget(key)
    }

    fun cancelHandoff() {
        stopHold()
        handoff = LedgerHandoff()
    }

    fun onStateChange(next: LedgerState, reduceMotion: Boolean) {
        val previous = lastSnapshot
        lastSnapshot = next
        // The first snapshot is only stored; there is nothing to compare it with yet.
        if (previous == null) return
        // The close uses the previous state, so the commit is checked against the rows the edit
        // was made in.
        if (LedgerSignature(previous) != LedgerSignature(next)) close(previous)
        pending = pending.reconcile(next.editableRows)
        // The target key is the current warm row in warmup, or null when current is missing;
        // otherwise it is bigKey.
        when (val request = selection.take(
            if (next.stage == LedgerStage.WARMUP) next.warm?.rows.orEmpty().getOrNull(next.warm?.current ?: -1)?.key else next.bigKey,
            next.editableRows,
            if (next.stage == LedgerStage.WARMUP) null else next.walk?.map { it.key },
        )) {
            is LedgerSelectionRequest.Edit -> {
                open(request.cell, next)
            }
            is LedgerSelectionRequest.Scrub -> {
                if (scrubOpensEditor) {
                    open(request.change.cell, next)
                    editor = editor.set(request.change.value)
                }
                // The flag applies to a single deferred scrub only.
                scrubOpensEditor = false
                commit(request.change, next)
            }
            null -> Unit
        }
        val (nextHandoff, hold) = handoff.receive(next, reduceMotion)
        handoff = nextHandoff
        // A null hold leaves the current timer running.
        hold?.let {
            holdMs = it
            holdEpoch++
        }
    }

    private fun stopHold() {
        // Bumping the epoch signals a stop even when holdMs was already 0.
        holdMs = 0L
        holdEpoch++
    }
}
