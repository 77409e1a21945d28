/*
 * Builds the ongoing walk notification from a WalkState in one call. It takes a builder from
 * LiveActivityNotifier keyed by the walk id, sets the title, a single figures line and a live
 * chronometer anchored at the start instant, then adds pace and goal progress only when those
 * values are present.
 */
package app.cylario.liveactivity

import android.app.Notification
import android.content.Context
import androidx.core.app.NotificationCompat
import java.util.Locale

/**
 * Renders the walk ongoing notification from [WalkState].
 *
 *  - the elapsed time ticks live via `setUsesChronometer`.
 *  - a goal renders as a determinate progress bar filled from
 *    [WalkState.goalFraction], clamped to 0–1.
 *
 * Distance, steps and kcal all live on the single content line.
 */
internal object WalkNotification {

    /** Fixed progress denominator for the goal fraction. */
    private const val PROGRESS_MAX = 1000

    fun build(context: Context, state: WalkState): Notification {
        val builder = LiveActivityNotifier.builder(context, state.walkId)
            .setContentTitle(state.titleLabel)
            .setContentText(figures(state))
            .setWhen(state.startedAt)
            .setShowWhen(true)
            .setUsesChronometer(true)

        // An empty pace label leaves the sub-text unset.
        state.paceLabel.takeIf { it.isNotEmpty() }?.let { builder.setSubText(it) }

        state.goalFraction?.let { fraction ->
            val clamped = fraction.coerceIn(0.0, 1.0)
            // For example, a fraction of 0.4567 gives 456 of 1000 because toInt truncates, and 1.3
            // is clamped to a full bar.
            builder.setProgress(PROGRESS_MAX, (clamped * PROGRESS_MAX).toInt(), false)
        }

        return builder.build()
    }

    /** " · "-separated row: distance, steps, then kcal when present. */
    private fun figures(state: WalkState): String = buildList {
        // Locale.US keeps the decimal point fixed, and a missing distance shows as "0.00"; trim
        // drops the trailing space when the label is empty.
        add("${"%.2f".format(Locale.US, state.km ?: 0.0)} ${state.kmLabel}".trim())
        // A missing step count shows as 0, and the value is truncated; "%,d" groups digits, so
        // 12345 becomes "12,345".
        add("${"%,d".format(Locale.US, (state.steps ?: 0.0).toLong())} ${state.stepsLabel}".trim())
        // Unlike distance and steps, kcal is left out entirely when null rather than shown as
        // zero.
        state.kcal?.let { kcal ->
            add("${"%d".format(Locale.US, kcal.toLong())} ${state.kcalLabel}".trim())
        }
    }.joinToString(" \u00b7 ")
}
