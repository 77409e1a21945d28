/*
 * Keeps one rest notification in step with a RestState. start and update replace the state under a
 * lock, cancel every pending callback, post a frame at once and then arm timers. Those timers are
 * phase changes taken from RestPhaseTimeline, plus a one-second tick while the phase is "running".
 * All callbacks run on the main looper and read the shared state under the same lock. end clears
 * the state and removes the notification.
 */
package app.cylario.liveactivity

import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * The rest live activity's lifecycle: posts its frames, refreshes them once
 * a second while running, and advances the phase along [RestPhaseTimeline].
 */
class RestController(private val context: Context) {
    /**
     * Every timer and tick is posted here, so they all run on the main thread, one at a time.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Guards state: start, update and end may come from other threads, while the callbacks run on
     * the main thread.
     */
    private val lock = Any()
    private var state: RestState? = null

    private val tick = object : Runnable {
        override fun run() {
            // Held while showing and re-posting, so an end from another thread cannot fall between
            // the read and the post.
            synchronized(lock) {
                val current = state
                // The tick re-posts itself only while the rest is running; once a phase change
                // moves it on, the loop stops.
                if (current == null || current.phase != "running") return
                show(current)
                handler.postDelayed(this, TICK_MS)
            }
        }
    }

    /** Starts the rest, unless the posted notification already belongs to
     * this same activity. */
    fun start(next: RestState) {
        synchronized(lock) {
            // If the notification already shows this activity, the call does nothing and the
            // existing timers keep running.
            if (LiveActivityNotifier.activeKey(context, LiveActivityNotifier.REST_ID) == next.activityId) return
            cancelTimers()
            state = next
            show(next)
            arm(next)
        }
    }

    /** Refreshes the rest only when the posted notification belongs to the
     * same activity; returns whether it did. */
    fun update(next: RestState): Boolean = synchronized(lock) {
        // A stale update, or one made after the notification was dismissed, is refused so it
        // cannot bring back an ended rest.
        if (LiveActivityNotifier.activeKey(context, LiveActivityNotifier.REST_ID) != next.activityId) return@synchronized false
        cancelTimers()
        state = next
        show(next)
        arm(next)
        true
    }

    fun end() {
        synchronized(lock) {
            cancelTimers()
            state = null
            LiveActivityNotifier.cancel(context, LiveActivityNotifier.REST_ID)
        }
    }

    private fun arm(current: RestState) {
        val now = System.currentTimeMillis()
        for (step in RestPhaseTimeline.steps(current.phase, current.endsAt)) {
            val delay = step.atMs - now
            // A step whose time has already passed fires at once, with a delay of 0. Steps are
            // posted in order, so "done" still comes before "overtime".
            handler.postDelayed({ advance(current.activityId, step.phase) }, delay.coerceAtLeast(0))
        }
        if (current.phase == "running") handler.postDelayed(tick, TICK_MS)
    }

    private fun advance(activityId: String, phase: String) {
        synchronized(lock) {
            val current = state ?: return
            // Stops a late timer from an earlier activity from changing the state of a newer one.
            if (current.activityId != activityId) return
            // Shown under the lock, so an end from another thread cannot come before the post.
            show(current.copy(phase = phase).also { state = it })
        }
    }

    private fun show(current: RestState) {
        val notification = RestNotification.build(context, current, System.currentTimeMillis())
        LiveActivityNotifier.post(context, LiveActivityNotifier.REST_ID, notification)
    }

    /**
     * A null token removes every pending callback on this handler: the tick and all phase timers
     * together.
     */
    private fun cancelTimers() = handler.removeCallbacksAndMessages(null)

    private companion object {
        /** Refresh interval while the rest is running. */
        const val TICK_MS = 1_000L
    }
}
