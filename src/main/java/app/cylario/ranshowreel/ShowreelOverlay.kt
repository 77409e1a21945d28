/*
 * Shows a native animated overlay on top of the activity window at launch and keeps it until JS
 * claims it and finishes, or until a timeout removes it. All state lives in this singleton, and
 * the timers run on a main-looper handler. present adds the view and starts a 12 s timer, and a
 * layout watcher shortens that timer to 2.5 s once React content appears. claim cancels both.
 * finish or dismiss then start a 470 ms exit that ends in release.
 */
package app.cylario.ranshowreel

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout

/**
 * The boot showreel: a native overlay drawn over the window until JS claims it and lets it exit.
 */
object ShowreelOverlay {
    private const val PREFS = "RanShowreel"
    private const val ENABLED_KEY = "RanShowreelEnabled"

    /** Exit if nothing claims the showreel within this time. */
    private const val UNCLAIMED_LIMIT_MS = 12_000L
    /** Exit this long after React content appears, unless JS claims the showreel first. */
    private const val CLAIM_AFTER_CONTENT_MS = 2_500L

    private val handler = Handler(Looper.getMainLooper())
    private var view: ShowreelView? = null
    private var clock: ShowreelClock? = null
    private var unclaimed: Runnable? = null
    private var contentWatcher: ViewTreeObserver.OnGlobalLayoutListener? = null
    private var watchedDecor: View? = null
    private var exiting = false
    private var claimed = false

    // ── The switch. ──

    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * The switch defaults to on when the key has never been written.
     */
    fun isEnabled(context: Context): Boolean = prefs(context).getBoolean(ENABLED_KEY, true)

    fun setEnabled(context: Context, enabled: Boolean) {
        prefs(context).edit().putBoolean(ENABLED_KEY, enabled).apply()
    }

    // ── Presentation. ─────────────────────────────────────────────────────────

    private val presented get() = view != null

    fun presentAtLaunch(activity: Activity) {
        // Presenting twice does nothing, so repeated content changes add only one overlay.
        if (!isEnabled(activity) || presented) return
        present(activity)
    }

    private fun present(activity: Activity) {
        if (presented) return
        // The piece is chosen by ShowreelPieces.next from these preferences, and only the second
        // element of the chosen pair is used.
        val piece = ShowreelPieces.all[ShowreelPieces.next(prefs(activity))].second
        val duration = Settings.Global.getFloat(
            activity.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f,
        )
        // With animations turned off, the showreel is drawn still.
        val reduceMotion = duration == 0f
        // The clock starts at presentation time, so elapsed() measures from when the overlay was
        // added.
        val nativeClock = ShowreelClock(SystemClock.uptimeMillis(), reduceMotion, piece)
        // Dark mode follows the activity's night-mode flag at the moment of presentation.
        val dark = (activity.resources.configuration.uiMode and
            Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        val showreelView = ShowreelView(activity, nativeClock, dark)
        activity.window.decorView.let { decor ->
            decor as ViewGroup
            decor.addView(showreelView, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
            ))
            view = showreelView
            clock = nativeClock
            // The overlay now covers the window, so the system splash can go.
            releaseSystemSplash()
            // release does not reset claimed, so a fresh showreel must clear it here, or its
            // unclaimed timer would never exit.
            claimed = false
            exiting = false
            leaveUnclaimed(UNCLAIMED_LIMIT_MS)
            activity.window.decorView.let { watchContent(it, showreelView) }
            // Haptic hits come from the light palette's pieces whatever the mode, and they are
            // timed against the same clock as the view.
            ShowreelHaptics.schedule(piece(ShowreelPalette.light).hits, nativeClock, showreelView)
        }
    }

    // Hides the Expo splash screen by reflection; does nothing when that module is absent.
    private fun releaseSystemSplash() {
        try {
            val manager = Class.forName("expo.modules.splashscreen.SplashScreenManager")
            // INSTANCE is read as a static field, hence get(null).
            manager.getMethod("hide").invoke(manager.getField("INSTANCE").get(null))
        } catch (e: ReflectiveOperationException) {
        }
    }

    // ── Claim. ────────────────────────────────────────────────────────────────

    // Once React content shows up, JS gets a short time to claim the showreel before it exits on its own.
    private fun watchContent(decor: View, stage: View) {
        val watcher = ViewTreeObserver.OnGlobalLayoutListener {
            // Once content appears while the showreel is unclaimed, the watcher removes itself and
            // replaces the 12 s timer with a 2.5 s one.
            if (!claimed && hasReactContent(decor, stage)) {
                stopWatching()
                leaveUnclaimed(CLAIM_AFTER_CONTENT_MS)
            }
        }
        contentWatcher = watcher
        watchedDecor = decor
        decor.viewTreeObserver.addOnGlobalLayoutListener(watcher)
    }

    private fun stopWatching() {
        val watcher = contentWatcher ?: return
        // Removing a listener from a ViewTreeObserver that is no longer alive throws, so a dead
        // observer is skipped.
        watchedDecor?.viewTreeObserver?.takeIf { it.isAlive }?.removeOnGlobalLayoutListener(watcher)
        contentWatcher = null
        watchedDecor = null
    }

    private fun hasReactContent(node: View, stage: View, depth: Int = 0): Boolean {
        // The search skips the overlay itself and stops below depth 6, which bounds its cost on
        // every layout pass.
        if (node === stage || node !is ViewGroup || depth > 6) return false
        // A React root counts only once it has children, that is, once it has rendered something.
        if (node.javaClass.simpleName == "ReactSurfaceView" || node.javaClass.simpleName == "ReactRootView") {
            if (node.childCount > 0) return true
        }
        for (index in 0 until node.childCount) {
            if (hasReactContent(node.getChildAt(index), stage, depth + 1)) return true
        }
        return false
    }

    private fun leaveUnclaimed(afterMs: Long) {
        // Any pending timer is cancelled first, so only the latest deadline can start an exit.
        unclaimed?.let(handler::removeCallbacks)
        // claimed is checked again when the runnable runs, in case a claim arrived after it was
        // posted.
        val leave = Runnable { if (!claimed) startExit() }
        unclaimed = leave
        handler.postDelayed(leave, afterMs)
    }

    /** Called when JS asks for the clock: stops the unclaimed timeout and reports the elapsed time. */
    fun claim(activity: Activity?): Map<String, Any> {
        // If the showreel is gone or already leaving, present a fresh one.
        if ((!presented || exiting) && activity != null) {
            // The leaving overlay is removed at once; startExit's delayed release then sees a
            // different clock and does nothing.
            release()
            present(activity)
        }
        claimed = true
        unclaimed?.let(handler::removeCallbacks)
        unclaimed = null
        stopWatching()
        val nativeClock = clock
        // Without a clock, 2.0 s is reported, that is 2000 ms.
        val elapsedMs = (nativeClock?.elapsed() ?: ShowreelScore.LENGTH) * 1000.0
        return mapOf("elapsedMs" to elapsedMs, "still" to (nativeClock?.still ?: false))
    }

    /**
     * Starts the exit no earlier than two seconds into the showreel, then calls [started].
     */
    fun finish(started: () -> Unit) {
        val nativeClock = clock
        // With nothing to exit, started is called at once, so the caller is never left waiting.
        if (nativeClock == null || !presented || exiting) {
            started()
            return
        }
        // The exit waits until 2 s of showreel have passed: at 0.8 s elapsed the post is delayed
        // 1200 ms, and past 2 s it is posted with no delay.
        val wait = maxOf(0.0, ShowreelScore.LENGTH - nativeClock.elapsed())
        handler.postDelayed({ startExit(); started() }, (wait * 1000).toLong())
    }

    /** Starts the exit if the showreel is on screen. */
    fun dismiss() {
        if (presented) startExit()
    }

    /** Called when the React instance fails; closes the showreel. */
    fun loadFailed() = dismiss()

    // ── Exit. ─────────────────────────────────────────────────────────────────

    private fun startExit() {
        val nativeClock = clock ?: return
        // The exit starts at most once per showreel, and only release resets exiting.
        if (exiting) return
        exiting = true
        unclaimed?.let(handler::removeCallbacks)
        // exitStartMs is set on the shared clock before the redraw is requested.
        nativeClock.exitStartMs = SystemClock.uptimeMillis()
        view?.invalidate()
        // The identity check keeps a stale exit from removing a showreel that claim presented
        // again within the 470 ms.
        handler.postDelayed({ if (nativeClock === clock) release() }, 470L)
    }

    private fun release() {
        stopWatching()
        (view?.parent as? ViewGroup)?.removeView(view)
        view = null
        clock = null
        exiting = false
    }
}
