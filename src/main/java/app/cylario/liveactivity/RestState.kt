/*
 * Turns the untyped payload map into one immutable snapshot of the rest timer. Only parse builds
 * it: a missing activity id stops parsing early, instants go through the instant helper, labels
 * through the text helper, and the phase is settled up front by RestPhaseTimeline from the raw
 * phase, the end instant and the caller's clock. nowMs feeds only that promotion, so the other
 * fields depend only on the payload.
 */
package app.cylario.liveactivity

/**
 * Decoded Live Activity state for the rest-timer notification.
 *
 * Everything user-facing (exercise, status labels, set context) arrives as
 * plain pre-formatted strings, so this module hard-codes no display text.
 *
 * `endsAt` / `startedAt` are absolute epoch-ms instants taken from the payload.
 */
data class RestState(
    val activityId: String,
    val phase: String,
    /** Epoch-ms end instant of the rest countdown. */
    val endsAt: Long?,
    /** Epoch-ms start instant. */
    val startedAt: Long?,
    /** Seconds left at pause. */
    val pausedRemaining: Double?,
    /** Epoch-ms when the whole workout session began. */
    val sessionStartedAt: Long?,
    val exerciseName: String,
    /** Localized waiting / next-up hint. */
    val waitingLabel: String,
    /** Localized state label shown while the timer is paused. */
    val pausedLabel: String,
    /** Localized done label and overtime prefix. */
    val finishedLabel: String,
    val overtimeLabel: String,
    /** Set context: an ordinal, its total, and a combined one-liner fallback. */
    val setsOrdinal: String,
    val setsTotal: String,
    val setsLabel: String,
    val nextTitle: String,
    /** Workout title shown in the header. */
    val workoutName: String,
    /** Elapsed-session duration, pre-formatted. */
    val elapsedLabel: String,
    /** Label for the load of the next set. */
    val nextLoadLabel: String,
    /** The combined set line used when the ordinal context isn't known. */
    val setFallbackLabel: String,
) {
    companion object {
        /** Parse the raw payload map. Returns null when there is no activity id (nothing to show). */
        fun parse(payload: Map<String, Any?>, nowMs: Long): RestState? {
            // A missing key and a non-String value both end parsing here with null, before any
            // other field is read.
            val activityId = payload["activityId"] as? String ?: return null
            // The end instant is read before construction because phase promotion needs it
            // alongside nowMs.
            val endsAt = instant(payload["endsAt"])
            // A phase of the wrong type is treated like a missing one, so it also falls back to
            // "running".
            val rawPhase = payload["phase"] as? String

            // pausedRemaining accepts any Number, so an Int 30 becomes 30.0, while a string or
            // other non-numeric value becomes null.
            return RestState(
                activityId = activityId,
                // Missing phase defaults to "running"; the timeline then promotes
                // it against the end instant and the current time.
                phase = RestPhaseTimeline.promoted(rawPhase ?: "running", endsAt, nowMs),
                endsAt = endsAt,
                startedAt = instant(payload["startedAt"]),
                pausedRemaining = (payload["pausedRemaining"] as? Number)?.toDouble(),
                sessionStartedAt = instant(payload["sessionStartedAt"]),
                exerciseName = text(payload["exerciseName"]),
                waitingLabel = text(payload["waitingLabel"]),
                pausedLabel = text(payload["pausedLabel"]),
                finishedLabel = text(payload["finishedLabel"]),
                overtimeLabel = text(payload["overtimeLabel"]),
                setsOrdinal = text(payload["setsOrdinal"]),
                setsTotal = text(payload["setsTotal"]),
                setsLabel = text(payload["setsLabel"]),
                nextTitle = text(payload["nextTitle"]),
                workoutName = text(payload["workoutName"]),
                elapsedLabel = text(payload["elapsedLabel"]),
                nextLoadLabel = text(payload["nextLoadLabel"]),
                setFallbackLabel = text(payload["setFallbackLabel"]),
            )
        }
    }
}
