/*
 * Works out the phase changes of a rest from its deadline: at the deadline it becomes "done", and
 * once the grace period has passed, "overtime". steps gives the controller the future changes to
 * arm as timers; promoted replays those same steps to find the current phase for a given time.
 */
package app.cylario.liveactivity

/**
 * The phase transitions of a rest, derived from its deadline.
 */
object RestPhaseTimeline {
    /** How long after the deadline a done rest turns into overtime. */
    const val OVERTIME_GRACE_MS = 15_000L

    /**
     * The phase transitions a deadline implies, in order. Empty when there is
     * no deadline.
     */
    fun steps(
        phase: String,
        deadlineMs: Long?,
        graceMs: Long = OVERTIME_GRACE_MS,
    ): List<Step> {
        val at = deadlineMs ?: return emptyList()
        // Example: a deadline of 60000 with the default grace period gives overtime at 75000.
        val overtime = Step(at + graceMs, "overtime")
        return when (phase) {
            // A paused rest has no transition to arm.
            "paused" -> emptyList()
            // A done rest only moves on to overtime.
            "done" -> listOf(overtime)
            "overtime" -> emptyList()
            "training" -> emptyList()
            else -> listOf(Step(at, "done"), overtime)
        }
    }

    /**
     * The phase after applying every transition at or before [nowMs].
     */
    fun promoted(
        phase: String,
        deadlineMs: Long?,
        nowMs: Long,
        graceMs: Long = OVERTIME_GRACE_MS,
    ): String {
        var current = phase
        for (step in steps(phase, deadlineMs, graceMs)) {
            // Steps come in ascending time, so the last one that has been reached wins. Example:
            // running with a deadline of 60000 gives "done" at 70000 and "overtime" at 80000.
            if (step.atMs <= nowMs) current = step.phase
        }
        return current
    }

    /**
     * One phase change: the phase to move to, and the epoch time in milliseconds at which it
     * happens.
     */
    data class Step(val atMs: Long, val phase: String)
}
