/*
 * Freezes the Ledger picture across a state change so the shell can animate from the pressed
 * screen to the result. A press goes to request, which may arm an intent against the current
 * state. Each later state goes to receive, which checks that the intent is still on the same
 * screen and that the predicted completion happened. When it did, receive moves the intent into
 * held, builds a snapshot and returns a duration. The value is immutable, so callers must keep the
 * handoff that each call returns.
 */
package app.cylario.focusledger

/// Carries a recorded press across the state change it causes and latches the
/// picture shown while the shell animates from the source to the receipt.
/// There is no timer here; [receive] only reports the duration to run.
data class LedgerHandoff(
    private val intent: Request? = null,
    private val held: Request? = null,
    private val destination: LedgerState? = null,
    /** The latched Ledger picture, or null when nothing is held. */
    val snapshot: LedgerState? = null,
) {
    /**
     * receive returns a kind's durationMs only once, at the moment it latches; for example, a
     * finished warm-up yields 650.
     */
    enum class Kind(val durationMs: Long) {
        WARMUP(650),
        PAIR(320),
    }

    /// One recorded press: the state it was made on, the row identity it
    /// targets and the kind of transition it asks for.
    data class Request(
        val source: LedgerState,
        val key: String,
        val kind: Kind,
    )

    /// The picture to show for [next]; null when nothing is latched.
    fun picture(next: LedgerState, reduceMotion: Boolean = false): LedgerState? =
        receive(next, reduceMotion).first.snapshot

    /// Records a press. A Warm-up check arms the handoff only when it hits a
    /// row that is not yet done; a Log press on the Sets stage arms it only
    /// when the current big row is not yet done. Anything else yields an
    /// empty handoff.
    fun request(action: String, key: String?, state: LedgerState): LedgerHandoff {
        // Every press starts from an empty handoff, so any earlier intent, held record or snapshot
        // is dropped even when this press arms nothing.
        val handoff = LedgerHandoff()
        if (action == "warmCheck" && state.stage == LedgerStage.WARMUP && key != null &&
            state.warm?.rows?.any { it.key == key && it.tone != LedgerTone.DONE } == true
        ) {
            // The intent stores the row identity and falls back to the key, because receive and
            // receiptPicture look rows up by identity.
            val identity = state.warm.rows.firstOrNull { it.key == key }?.identity ?: key
            return handoff.copy(intent = Request(state, identity, Kind.WARMUP))
        }
        val bigKey = state.bigKey
        if (action == "log" && state.stage == LedgerStage.SETS && state.foot.primaryAction == "log" &&
            state.pair != null && bigKey != null &&
            (state.receiptRows ?: state.rows).any { it.key == bigKey && it.tone != LedgerTone.DONE }
        ) {
            // Rows come from receiptRows when that list is present, otherwise from rows, which is
            // the same list that receive and sameStation search.
            val identity = (state.receiptRows ?: state.rows).firstOrNull { it.key == bigKey }?.identity ?: bigKey
            return handoff.copy(intent = Request(state, identity, Kind.PAIR))
        }
        return handoff
    }

    /// Receives the actual next state. A held record survives only on the same
    /// route and station; an armed intent latches once the next state shows the
    /// predicted completion, and the returned duration is the window to animate.
    fun receive(next: LedgerState, reduceMotion: Boolean = false): Pair<LedgerHandoff, Long?> {
        // With reduced motion, everything is cleared and no duration is ever returned.
        if (reduceMotion) return LedgerHandoff() to null
        held?.let { consumed ->
            val end = destination
            if (end != null) {
                // Deletion, rename, reorder or navigation must not let the
                // settled commit animate the stale request.
                if (!sameRoute(next, end) || !sameStation(consumed.source, next)) return LedgerHandoff() to null
                // The snapshot is rebuilt from the original source against the newest state, but
                // no duration is returned, so the running window is not restarted.
                return copy(snapshot = receiptPicture(consumed.source, next)) to null
            }
        }
        // With nothing armed and nothing held, the handoff passes through unchanged.
        val armed = intent ?: return this to null
        if (!sameStation(armed.source, next)) return LedgerHandoff() to null
        val completed = when (armed.kind) {
            Kind.WARMUP -> {
                val rows = next.warm?.rows ?: emptyList()
                // A warm-up only counts as completed once the next state has left the warm-up
                // stage and every row is done; an empty row list never counts.
                next.stage != LedgerStage.WARMUP &&
                    rows.isNotEmpty() &&
                    rows.all { it.tone == LedgerTone.DONE }
            }
            Kind.PAIR -> {
                // Example: source active side A, next active side B, still on Sets, and the target
                // row now done latches; the same side on both states keeps waiting.
                next.stage == LedgerStage.SETS &&
                    armed.source.pair?.active != next.pair?.active &&
                    (next.receiptRows ?: next.rows).any {
                    it.identity == armed.key && it.tone == LedgerTone.DONE
                }
            }
        }
        // If the state has not completed yet, the intent stays armed for a later state.
        if (!completed) return this to null
        // The intent is cleared here, so a later completed-looking state cannot latch again or
        // return a second duration.
        return LedgerHandoff(
            held = armed,
            destination = next,
            snapshot = receiptPicture(armed.source, next),
        ) to armed.kind.durationMs
    }

    /// Same screen instance: pair names and tags, warm-up row identities, and
    /// every source row identity still present in the next state's rows.
    private fun sameStation(source: LedgerState, next: LedgerState) = source.pair?.names == next.pair?.names &&
        source.pair?.tags == next.pair?.tags &&
        source.warm?.rows?.map { it.identity } == next.warm?.rows?.map { it.identity } &&
        source.rows.all { row -> (next.receiptRows ?: next.rows).any { it.identity == row.identity } }

    /// Same route: stage, active pair side and big row key all match.
    private fun sameRoute(state: LedgerState, destination: LedgerState) =
        state.stage == destination.stage &&
            state.pair?.active == destination.pair?.active &&
            state.bigKey == destination.bigKey

    /// The source picture with the next state's row contents (keeping the
    /// source keys) and its live pair, warm-up, walk and copy values.
    private fun receiptPicture(source: LedgerState, next: LedgerState): LedgerState {
        val nextByIdentity = (next.receiptRows ?: next.rows).associateBy { it.identity }
        // Rows keep the source order, and a row missing from the next state keeps its source
        // version.
        val rows = source.rows.map { sourceRow -> nextByIdentity[sourceRow.identity]?.retainingKey(sourceRow.key) ?: sourceRow }
        return source.copy(
            pair = source.pair?.copy(live = next.pair?.live, justLoggedHalf = next.pair?.justLoggedHalf),
            warm = next.warm,
            rows = rows,
            receiptRows = next.receiptRows,
            walk = next.walk,
            copy = next.copy,
        )
    }
}
