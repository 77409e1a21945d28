/*
 * Keeps an immutable list of pending cell commits and lays them over stored rows. Every change
 * returns a new LedgerPending. reconcile drops commits once fresh rows show them, and value and
 * showing compute what a cell or row displays from the rows plus the commits.
 */
package app.cylario.focusledger

/**
 * Held commits: a cell committed a value that the stored rows do not show yet. One
 * pending per cell (the newest value wins). [Entry.carries] means the value also shows
 * in the same field of later rows while neither row is done.
 */
data class LedgerPending(private val commits: List<Entry> = emptyList()) {

    /** Re-record a cell's commit — newest wins, [carries] says whether it flows on. */
    fun record(commit: LedgerCommit, carries: Boolean = true): LedgerPending =
        LedgerPending(commits.filter { it.commit.cell != commit.cell } + Entry(commit, carries))

    /**
     * Drops every commit on that row, for every field.
     */
    fun forget(key: String): LedgerPending =
        LedgerPending(commits.filter { it.commit.cell.key != key })

    /** Drop every pending whose row is gone or already shows its value. */
    fun reconcile(rows: List<LedgerRow>): LedgerPending {
        val kept = commits.filter { p ->
            val row = rows.firstOrNull { it.key == p.commit.cell.key }
            row != null && row.value(p.commit.cell.field) != p.commit.value
        }
        // Returns the same instance when nothing is dropped.
        return if (kept.size == commits.size) this else LedgerPending(kept)
    }

    /**
     * What the ledger shows for a cell: a pending on the cell itself, or a carrying
     * pending from an earlier row in the same field. Later pendings override earlier ones.
     */
    fun value(cell: LedgerCell, rows: List<LedgerRow>): Double? {
        // A cell whose row is missing from rows gets null, even when it has a pending commit.
        val slot = rows.indexOfFirst { it.key == cell.key }
        if (slot < 0) return null
        var showing: Double? = rows[slot].value(cell.field)
        // Entries run oldest first because record appends, so the last matching commit wins.
        // Example: a carrying load of 60 on row A, with row B storing 50 and neither row done,
        // makes B show 60.
        for ((commit, carries) in commits) {
            if (commit.cell == cell) showing = commit.value
            else if (carries && commit.cell.field == cell.field) {
                val from = rows.indexOfFirst { it.key == commit.cell.key }
                // A carry only reaches later rows, and only while neither row is done.
                if (from in 0 until slot &&
                    rows[from].tone != LedgerTone.DONE &&
                    rows[slot].tone != LedgerTone.DONE) showing = commit.value
            }
        }
        return showing
    }

    /** One row as painted: the stored row with its load and reps taken from [value]. */
    fun showing(row: LedgerRow, rows: List<LedgerRow>): LedgerRow =
        if (commits.isEmpty() || rows.none { it.key == row.key }) row
        else row.copy(
            load = value(LedgerCell(row.key, LedgerField.LOAD), rows),
            reps = value(LedgerCell(row.key, LedgerField.REPS), rows),
        )

    data class Entry(val commit: LedgerCommit, val carries: Boolean)
}
