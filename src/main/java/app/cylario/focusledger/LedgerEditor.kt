/*
 * Holds the edit state for one ledger cell at a time as immutable values. open seeds an entry,
 * press and set return updated copies, and commitOnClose turns the result into a LedgerCommit. The
 * touched flag alone separates a real edit from a bare open. The companion's next steps through
 * cells from Load to Reps, row by row, following the order of keys.
 */
package app.cylario.focusledger

/* ====================================================================
 * The keypad's editing state. Opening a cell seeds the scratch, keys compose or adjust it, and
 * nothing is written until the cell closes, so the whole sequence lands as a single write.
 * ==================================================================== */

data class LedgerEditor(
    val focus: LedgerCell? = null,
    val entry: LedgerEntry? = null,
    val touched: Boolean = false,
) {
    /** Opening a cell is not touching it. */
    fun open(cell: LedgerCell, value: Double?, spec: LedgerSpec? = null) =
        LedgerEditor(cell, LedgerEntry.opened(cell.field, value, spec), touched = false)

    /**
     * With no open entry the key is ignored and the same editor comes back. Data-class equality on
     * the entry decides whether touched flips.
     */
    fun press(key: LedgerKey): LedgerEditor = entry?.let { current ->
        val next = current.press(key)
        // A press that leaves the entry unchanged must not stamp touched.
        copy(entry = next, touched = touched || next != current)
    } ?: this

    /** The value the primary action writes: the live scratch, else last, else zero; with no open entry, the fallback or zero. */
    fun currentValue(fallback: Double?): Double =
        entry?.let { it.value ?: it.lastValue ?: 0.0 } ?: fallback ?: 0.0

    /** Replace the open cell's value from a gesture. Stamps touched, so closing writes it. */
    fun set(value: Double): LedgerEditor = copy(entry = entry?.replace(value), touched = true)

    /**
     * The commit payload for a close: the absolute value the focused cell should hold, or null
     * when nothing is editable / nothing was touched. Guarded by [touched] rather than [entry]:
     * opening a cell creates an entry via [LedgerEntry.opened] whether or not a key was pressed,
     * so an untouched open→close commits nothing.
     */
    fun commitOnClose(original: Double?): LedgerCommit? {
        val f = focus ?: return null
        val e = entry ?: return null
        if (!touched) return null
        // The first part of the commit() pair is the value to store; a null there means nothing is
        // written.
        val v = e.commit().first ?: return null
        // Re-entering the same number lands nothing.
        if (v == original) return null
        return LedgerCommit(f, v)
    }

    companion object {
        /**
         * The cell after [after]: Load moves to the same row's Reps, Reps to the next row's Load,
         * or null past the last row.
         */
        fun next(after: LedgerCell, keys: List<String>): LedgerCell? = when (after.field) {
            // Load always moves to Reps without consulting keys, even for a row key missing from
            // the list.
            LedgerField.LOAD -> LedgerCell(after.key, LedgerField.REPS)
            else -> {
                // An unknown key gives indexOf −1, so n is 0 and the result is null. With keys [a,
                // b], Reps of a gives n=1, which is Load of b; Reps of b gives n=2, which is null.
                val n = keys.indexOf(after.key) + 1
                if (n > 0 && n < keys.size) LedgerCell(keys[n], LedgerField.LOAD) else null
            }
        }
    }
}
