/*
 * Chooses row and figure sizes so the completed rows and the live row fit the room, with each
 * completed row taking 4 beyond its height. It also shrinks the live figure for long texts.
 */
package app.cylario.focusledger

object LedgerSizing {
    /** The default sizes and the smallest ones the ledger shrinks to. */
    val today = LedgerSizes(doneRow = 44.0, doneFigure = 14.0, liveRow = 92.0, liveFigure = 40.0)
    val tightest = LedgerSizes(doneRow = 32.0, doneFigure = 12.0, liveRow = 76.0, liveFigure = 32.0)

    /**
     * The sizes that fit this many completed sets into room dp. At [today] whenever they fit;
     * otherwise the completed rows shrink toward their floor first and the live row gives up
     * what's left.
     */
    fun fit(otherRows: Int, room: Double): LedgerSizes {
        val n = maxOf(otherRows, 0).toDouble()
        // For example, five completed rows at today need 48*5+92 = 332.
        if ((today.doneRow + LedgerLayout.rowGap) * n + today.liveRow <= room) return today
        if (n > 0) {
            // With room 300 and five rows, doneRow is (300-92)/5-4 = 37.6, which is above 32. Its
            // figure then interpolates to about 12.93 and the live row stays at today.
            val doneRow = maxOf(
                tightest.doneRow,
                (room - today.liveRow) / n - LedgerLayout.rowGap
            )
            if (doneRow > tightest.doneRow) return LedgerSizes(
                doneRow = doneRow,
                doneFigure = today.doneFigure.lerp(tightest.doneFigure, at = doneRow, sizeA = today.doneRow, sizeB = tightest.doneRow),
                liveRow = today.liveRow,
                liveFigure = today.liveFigure
            )
        }
        // Reached when there are no completed rows or when those rows hit their floor. The live
        // row takes what remains, but never less than 76.
        val liveRow = maxOf(tightest.liveRow, room - n * (tightest.doneRow + LedgerLayout.rowGap))
        return LedgerSizes(
            doneRow = tightest.doneRow,
            doneFigure = tightest.doneFigure,
            liveRow = liveRow,
            liveFigure = today.liveFigure.lerp(tightest.liveFigure, at = liveRow, sizeA = today.liveRow, sizeB = tightest.liveRow)
        )
    }

    /** The live figure size for this text: longer texts are capped at 30, or 28 past five characters. */
    fun liveFigure(text: String, base: Double): Double {
        if (text.length <= 3) return base // three characters or fewer keep the base size
        return minOf(base, if (text.length <= 5) 30.0 else 28.0)
    }

    /** Interpolates a figure size between this (at sizeA) and [to] (at sizeB) for a row size [at]. */
    private fun Double.lerp(to: Double, at: Double, sizeA: Double, sizeB: Double): Double {
        val span = sizeA - sizeB
        // A zero or negative span keeps this size instead of dividing by it.
        if (span <= 0) return this
        return to + (at - sizeB) / span * (this - to)
    }
}
