/*
 * Collects the ruler's layout sizes, animation timings and input constants in one object.
 * RulerState reads the drag threshold, drag sense and stepper hold timings; the remaining values
 * are plain numbers with no logic of their own.
 */
package app.cylario.valuedial

import kotlin.math.ceil

// Shared sizes and timings for the ruler.
internal object RulerStyle {
    // Size

    const val TRACK_HEIGHT = 64f
    const val STEPPER_SIZE = 52f

    /**
     * Rounded up to a whole unit: ceil(70.112) gives 71.
     */
    val ROW_HEIGHT = ceil(70.112f)
    /**
     * 71 + 16 + 64 = 151; STACK_GAP is a const, so using it before its declaration is fine.
     */
    val STACK_HEIGHT = ROW_HEIGHT + STACK_GAP + TRACK_HEIGHT
    /**
     * 151 + 50 + 82 = 283.
     */
    val BAND_HEIGHT = STACK_HEIGHT + BAND_HEAD + BAND_FOOT

    const val FIGURE_MAX_WIDTH = 210f
    const val FIGURE_SIZE = 56f
    const val FIGURE_MIN_SCALE = 0.68f
    const val ROW_SPACING = 20f

    const val STACK_GAP = 16f
    const val BAND_TOP_FEATHER = 126f
    const val BAND_BOTTOM_FEATHER = 100f
    const val BAND_HEAD = 50f
    const val BAND_FOOT = 82f

    const val DIM_LIGHT = 0.6f
    const val DIM_DARK = 0.5f
    const val BAND_DIM_LAG = 0.1f
    const val BAND_DIM_STOPS = 48

    // Timing, in milliseconds.
    const val DRESS_DELAY_MS = 320
    const val DRESS_MS = 220
    const val RETURN_MS = 340
    const val HANDOFF_MS = 100
    const val HANDOFF_AT_MS = 280
    const val EXIT_MS = 150
    const val BAND_EXIT_MS = 260
    const val ROLL_MS = 450

    const val UNDRESS_MS = 100

    const val REDUCED_FADE_MS = 150

    // Input. Travel needed before a press turns into a drag.
    const val DRAG_THRESHOLD = 4f

    const val DRAG_ROLL_MS = 150
    const val DRAG_ROLL_TRAVEL = 0.4f

    // Drag travel is applied to the value with its sign reversed.
    const val DRAG_SENSE = -1.0

    // A held stepper pauses once before it repeats.
    const val HOLD_DELAY_MS = 350L
    /**
     * Holding 500 ms gives steps at 0, 350, 420 and 490 ms.
     */
    const val HOLD_INTERVAL_MS = 70L

    const val SPENT_OPACITY = 0.35f
}
