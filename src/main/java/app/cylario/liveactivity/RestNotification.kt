/*
 * Turns a RestState into a single notification frame; which fields it uses depends on the phase.
 * Every branch starts from LiveActivityNotifier.builder, tagged with the activity id so that later
 * updates can be matched to it. Countdown and count-up are handed to the system chronometer, which
 * keeps the time moving between refreshes. Only the progress bar depends on the nowMs passed in,
 * which is why the controller rebuilds the frame every second while the rest runs.
 */
package app.cylario.liveactivity

import android.app.Notification
import android.content.Context
import androidx.core.app.NotificationCompat

/**
 * Renders one rest frame as a notification.
 */
object RestNotification {
    /** Scale of the progress bar. */
    private const val PROGRESS_MAX = 1000

    /**
     * Building has no side effects, so it is safe to call on every tick.
     */
    fun build(
        context: Context,
        state: RestState,
        nowMs: Long,
    ): Notification {
        // Tagging with the activity id is what lets activeKey match this notification to its
        // session later.
        val builder = LiveActivityNotifier.builder(context, state.activityId)
        val sets = setsLine(state)
        // An empty sets line is left out so that no blank subtext shows.
        if (sets.isNotEmpty()) builder.setSubText(sets)

        // Any phase not listed here, "running" included, falls through to the countdown branch.
        when (state.phase) {
            "done" -> {
                builder.setContentTitle(
                    state.finishedLabel.ifEmpty { state.exerciseName },
                )
                builder.setContentText(state.nextTitle)
                // A finished rest shows a full bar.
                builder.setProgress(PROGRESS_MAX, PROGRESS_MAX, false)
            }
            "overtime" -> {
                builder.setContentTitle(
                    state.finishedLabel.ifEmpty { state.exerciseName },
                )
                builder.setContentText(state.overtimeLabel.ifEmpty { state.nextTitle })
                // With no deadline there is no chronometer; otherwise it counts up from the
                // deadline and shows how long the overtime has lasted.
                state.endsAt?.let {
                    builder.setWhen(it).setShowWhen(true).setUsesChronometer(true)
                }
            }
            "paused" -> {
                builder.setContentTitle(
                    state.exerciseName.ifEmpty { state.nextTitle },
                )
                // A missing remaining time leaves only the label, because joined drops empty
                // parts.
                val duration = state.pausedRemaining?.let { clock(it) } ?: ""
                val line = joined(arrayOf(state.pausedLabel, duration))
                builder.setContentText(line)
                // The bar stays where the rest was paused: the deadline minus
                // the time that was still remaining.
                val at = state.endsAt?.let {
                    // Example: endsAt 60000 with 20.5 s remaining gives 39500, so the bar stays
                    // fixed there however late the frame is built.
                    it - ((state.pausedRemaining ?: 0.0) * 1000).toLong()
                } ?: nowMs
                progress(builder, state, at)
            }
            "training" -> {
                builder.setContentTitle(
                    state.workoutName.ifEmpty { state.exerciseName },
                )
                builder.setContentText(
                    joined(arrayOf(state.exerciseName, state.nextLoadLabel)),
                )
                // The workout has no deadline: this chronometer counts up
                // from the session start.
                state.sessionStartedAt?.let {
                    // There is no progress bar in this phase.
                    builder.setWhen(it).setShowWhen(true).setUsesChronometer(true)
                }
            }
            else -> {
                builder.setContentTitle(
                    state.exerciseName.ifEmpty { state.nextTitle },
                )
                builder.setContentText(state.waitingLabel)
                // Counts down to the deadline on the device itself, so the display keeps moving
                // between ticks.
                state.endsAt?.let {
                    builder.setWhen(it).setShowWhen(true).setUsesChronometer(true)
                        .setChronometerCountDown(true)
                }
                // Fills the bar with the elapsed share of the rest at nowMs.
                progress(builder, state, nowMs)
            }
        }
        return builder.build()
    }

    /** Fills the bar with the elapsed share of the rest at [nowMs]. */
    private fun progress(builder: NotificationCompat.Builder, state: RestState, nowMs: Long) {
        val startedAt = state.startedAt ?: return
        val endsAt = state.endsAt ?: return
        // Leaves the bar unset when the span is zero or negative, which also avoids dividing by
        // zero.
        if (endsAt <= startedAt) return
        // Example: start 0, end 60000, now 15000 gives 0.25, which is 250 out of 1000. Times
        // before the start or after the end are clamped to an empty or a full bar.
        val fraction = ((nowMs - startedAt).toDouble() / (endsAt - startedAt).toDouble())
            .coerceIn(0.0, 1.0)
        builder.setProgress(PROGRESS_MAX, (fraction * PROGRESS_MAX).toInt(), false)
    }

    /** The sets label with the position ("ordinal/total" when the total is
     * known), or the fallback label when there is no position. */
    private fun setsLine(state: RestState): String {
        // Example: label "Set", ordinal "2" and total "4" give "Set 2/4"; with no total the result
        // is "Set 2".
        if (state.setsOrdinal.isEmpty()) return state.setFallbackLabel
        val position = if (state.setsTotal.isEmpty()) {
            state.setsOrdinal
        } else {
            "${state.setsOrdinal}/${state.setsTotal}"
        }
        // Space, not the default separator.
        return joined(arrayOf(state.setsLabel, position), " ")
    }

    private fun joined(parts: Array<String>, separator: String = " · "): String {
        // Empty parts are dropped, so no separator is left hanging at either end.
        return parts.filter { it.isNotEmpty() }.joinToString(separator)
    }

    private fun clock(seconds: Double): String {
        // The seconds are cut down to a whole number first: 75.9 gives "1:15", and a negative time
        // gives "0:00".
        val total = seconds.toLong().coerceAtLeast(0)
        return "%d:%02d".format(total / 60, total % 60)
    }
}
