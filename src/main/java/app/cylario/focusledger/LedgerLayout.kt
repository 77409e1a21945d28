/*
 * Computes the heights of a ledger screen from fixed pixel constants and the current LedgerState.
 * head and titleGap give the top block, warmHeight and warmRoom size the warm-up table, chrome
 * adds up the fixed parts, and room and height take the board's space from that. Each helper
 * switches on whether a pair exists, whether the stage is WARMUP, whether a warm-up exists, and
 * whether the dock or the foot sits at the bottom. Negative insets count as zero.
 */
package app.cylario.focusledger

import kotlin.math.max
import kotlin.math.min

/**
 * Fixed pixel heights of the ledger chrome and the helpers that derive the head, the
 * warm-up table and the scroll room from them.
 */
object LedgerLayout {

    const val padTop = 18.0

    const val titleLine = 34.0

    const val warmAfter = 40.0

    const val titleTextAir = 2.0

    const val warmLine = 48.0

    const val warmLineAir = 4.0

    const val columnHead = 22.0

    const val columnHeadAir = 8.0

    const val warmRow = 64.0

    const val rowGap = 4.0

    const val foot = 76.0

    const val keyHeight = 48.0

    const val keyGap = 6.0

    const val dockBar = 50.0

    const val dockPadTop = 12.0

    const val dockPadBottom = 8.0

    const val dockGap = 6.0

    /**
     * With the values above this is 12 + 50 + 6 + 192 + 18 + 8 = 286.
     */
    const val dock = dockPadTop + dockBar + dockGap + 4 * keyHeight + 3 * keyGap + dockPadBottom

    const val tabsLine = 62.0

    /**
     * The gap under the title: shrinks when there is no pair, and outside the warm-up
     * stage by a larger amount without a warm-up than with one.
     */
    fun titleGap(state: LedgerState): Double = padTop -
        (if (state.pair == null) titleTextAir else 0.0) -
        (if (state.stage == LedgerStage.WARMUP) 0.0 else if (state.warm == null) columnHeadAir else warmLineAir)

    /** head() = title or tabs line + the title gap. */
    fun head(state: LedgerState): Double =
        (if (state.pair == null) titleLine else tabsLine) + titleGap(state)

    /** warmHeight() = every warm-up row + the space after the table. */
    fun warmHeight(state: LedgerState): Double = (state.warm?.rows?.size ?: 0) * (warmRow + rowGap) + warmAfter

    /** warmRoom(): the warm-up table's height, capped by the room left under the head and above the foot or dock. */
    fun warmRoom(state: LedgerState, maxHeight: Double, keypad: Boolean, bottomInset: Double = 0.0): Double {
        // These are the same fixed parts that chrome uses in the warm-up stage. If they already
        // exceed maxHeight, the room is 0 rather than negative.
        val used = head(state) + padTop + (if (keypad) dock else foot) + max(0.0, bottomInset)
        return min(warmHeight(state), max(0.0, maxHeight - used))
    }

    /** room(): the flex room left for the board. */
    fun room(state: LedgerState, maxHeight: Double, keypad: Boolean, bottomInset: Double = 0.0): Double =
        max(0.0, maxHeight - chrome(state, keypad, bottomInset))

    /** height(): what the container asks for, capped at [maxHeight] for the board. */
    fun height(
        state: LedgerState,
        sizes: LedgerSizes,
        keypad: Boolean,
        bottomInset: Double = 0.0,
        maxHeight: Double = Double.POSITIVE_INFINITY,
    ): Double {
        // In the warm-up stage the board rows are ignored and the sum is not capped, so it can
        // exceed maxHeight when the fixed parts alone do.
        if (state.stage == LedgerStage.WARMUP) {
            return head(state) + padTop + warmRoom(state, maxHeight, keypad, bottomInset) +
                (if (keypad) dock else foot) + max(0.0, bottomInset)
        }
        // Every row but the last takes doneRow plus the gap, and the last takes liveRow. Three
        // rows give 2 × (doneRow + 4) + liveRow, and no rows give liveRow alone.
        val room = max(state.rows.size - 1, 0) * (sizes.doneRow + rowGap) + sizes.liveRow
        return min(maxHeight, chrome(state, keypad, bottomInset) + room)
    }

    /** chrome(): the fixed height the flex room is taken from. */
    fun chrome(state: LedgerState, keypad: Boolean, bottomInset: Double = 0.0): Double {
        val head = head(state)
        val aside = if (state.stage == LedgerStage.WARMUP) warmHeight(state) else if (state.warm != null) warmLine else 0.0
        return head + padTop + aside + (if (state.stage == LedgerStage.WARMUP) 0.0 else columnHead) +
            (if (keypad) dock else foot) + max(0.0, bottomInset)
    }
}
