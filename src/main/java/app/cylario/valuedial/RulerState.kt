/*
 * Tracks a value ruler's drag, stepper and commit state, turning pointer travel into detent
 * values, haptic ticks and commits. A drag starts only past a travel threshold, measures from the
 * value shown at that moment, and updates raw and ticks once per new detent; end, settle or a
 * stepper press commits the snapped result. pendingCommit keeps a sent value on screen until
 * props.committed reports it back through echoed. paced is a rate-limited copy of the value for
 * the figure, driven by coroutine jobs on the given scope and cleared shortly after landing.
 * Steppers write raw directly, repeat while held and commit on release.
 */
package app.cylario.valuedial

import android.os.SystemClock
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.abs

internal class RulerState(
    private val scope: CoroutineScope,
    private val haptic: (RulerHaptic) -> Unit,
) {
    /**
     * When true, pace returns at once and a drag never seeds paced, so the figure follows
     * shownValue directly.
     */
    var reduceMotion: Boolean = false

    var props: ValueRulerProps = ValueRulerProps()
    var onCommit: (Double) -> Unit = {}
    var onDismiss: () -> Unit = {}

    var raw: Double? by mutableStateOf(null)
    var dragging: Boolean by mutableStateOf(false)
    /**
     * Value sent through onCommit that props.committed has not yet matched; echoed clears it once
     * they are equal.
     */
    var pendingCommit: Double? by mutableStateOf(null)
    var paced: Double? by mutableStateOf(null)

    /**
     * Value at drag start; all travel is measured from here, not from the previous detent.
     */
    private var base = 0.0
    /**
     * Last detent reached; the deferred pacing update reads it so it shows the newest value.
     */
    private var lastDetent = Double.NaN

    // Far in the past, yet safe from overflow when the pacing interval is added to it.
    private var movedAt = Long.MIN_VALUE / 2
    /**
     * Repeat job of a held stepper; while non-null it also blocks another press.
     */
    private var holdJob: Job? = null
    /**
     * At most one pacing job: a deferred figure update, or the clear that follows landing.
     */
    private var owed: Job? = null

    /**
     * Rebuilt from props on every read, so props changes apply to the next step.
     */
    val dial: DialField
        get() = DialField(props.step, props.pxPerStep, props.minValue, props.maxValue, props.decimals)

    /**
     * Precedence: live drag or stepper value, then the pending commit, then props. For example,
     * raw null and pendingCommit 5.0 shows 5.0 even if props.value is still older.
     */
    val shownValue: Double get() = raw?.let(dial::snap) ?: pendingCommit ?: props.value
    val figureValue: Double get() = paced ?: shownValue

    fun echoed() {
        if (props.committed == pendingCommit) pendingCommit = null
    }

    fun opened() {
        pendingCommit = null
        unpace()
        haptic(RulerHaptic.Open)
    }

    fun change(travel: Double) {
        if (!dragging) {
            // For example, travel 3 is below the threshold of 4, so no drag starts.
            if (abs(travel) < RulerStyle.DRAG_THRESHOLD) return
            base = shownValue
            lastDetent = base
            dragging = true
            // Drops a clear left over from the last landing so it cannot wipe the new paced value.
            cancelOwed()
            if (!reduceMotion) paced = shownValue
            haptic(RulerHaptic.Grab)
        }
        apply(travel)
    }

    private fun apply(travel: Double) {
        // DRAG_SENSE reverses the sign, so travel 10 is passed to dial.raw as -10.
        val raw = dial.raw(base, RulerStyle.DRAG_SENSE * travel)
        val detent = dial.snap(raw)
        // Movement inside one detent changes nothing and fires no tick.
        if (detent == lastDetent) return
        lastDetent = detent
        this.raw = detent
        pace(detent)
        haptic(RulerHaptic.Tick)
    }

    fun end(moved: Double) {
        if (!dragging) return
        // Recomputed from the final travel rather than taken from raw, which holds only the last
        // detent reached.
        commit(dial.snap(dial.raw(base, RulerStyle.DRAG_SENSE * moved)))
    }

    fun commit(value: Double) {
        // Compares with the pending value first, so repeating an unechoed value does not call
        // onCommit twice.
        val last = pendingCommit ?: props.committed
        dragging = false
        if (value != last) pendingCommit = value
        raw = null
        // Runs even for an unchanged value so the paced figure still settles.
        land(value)
        if (value == last) return
        onCommit(value)
    }

    fun dismiss() {
        settle()
        onDismiss()
    }

    fun settle() {
        holdJob?.cancel()
        holdJob = null
        // Idle with no stepper value in raw means nothing to commit.
        if (!dragging && raw == null) return
        commit(shownValue)
    }

    fun pressStepper(direction: Double) {
        if (holdJob != null) return
        // Commits a running drag first so the step starts from its value.
        if (dragging) commit(shownValue)
        unpace()
        // At a limit the first nudge fails and no repeat job starts.
        if (!nudge(direction)) return
        holdJob = scope.launch {
            delay(RulerStyle.HOLD_DELAY_MS)
            // The loop ends by itself at a limit; holdJob stays set until release or settle.
            while (nudge(direction)) delay(RulerStyle.HOLD_INTERVAL_MS)
        }
    }

    fun releaseStepper() {
        holdJob?.cancel()
        holdJob = null
        if (raw != null) commit(shownValue)
    }

    private fun nudge(direction: Double): Boolean {
        val next = dial.snap(shownValue + direction * props.nudge)
        // False when snapping leaves the value unchanged, as at the minimum or maximum.
        if (next == shownValue) return false
        raw = next
        haptic(RulerHaptic.Tick)
        return true
    }

    fun stepBy(direction: Double) {
        val next = dial.snap(shownValue + direction * props.nudge)
        if (next == shownValue) return
        unpace()
        haptic(RulerHaptic.Tick)
        commit(next)
    }

    /**
     * True when a step in that direction would leave the value unchanged.
     */
    fun spent(direction: Double) = dial.snap(shownValue + direction * props.nudge) == shownValue

    // Updates the paced figure at most once every 70 ms; a deferred update is scheduled for the rest of the interval.
    private fun pace(detent: Double) {
        // A pending deferred update already shows lastDetent, so no second one is scheduled.
        if (reduceMotion || owed != null) return
        // For example, movedAt 1000 and now 1030 gives wait 40, so the update is deferred; now
        // 1080 gives -10 and it shows at once.
        val wait = movedAt + 70L - SystemClock.uptimeMillis()
        if (wait <= 0L) {
            show(detent)
            return
        }
        owed = scope.launch {
            delay(wait)
            owed = null
            // Show the latest detent, not the one that scheduled this update.
            show(lastDetent)
        }
    }

    private fun show(value: Double) {
        movedAt = SystemClock.uptimeMillis()
        paced = value
    }

    private fun land(value: Double) {
        cancelOwed()
        // Resets so the next drag's first detent shows immediately.
        movedAt = Long.MIN_VALUE / 2
        // No paced figure is running, as under reduced motion or stepper use, so none is started.
        if (paced == null) return
        paced = value
        owed = scope.launch {
            // Holds the landed value for 220 ms before the figure falls back to shownValue.
            delay(220L)
            owed = null
            paced = null
        }
    }

    fun unpace() {
        cancelOwed()
        movedAt = Long.MIN_VALUE / 2
        paced = null
    }

    private fun cancelOwed() {
        owed?.cancel()
        owed = null
    }
}
