package app.cylario.focusledger

/**
 * One set's line in the ledger.
 * [spec] and [value] say what the loose fields mean — how the count is typed
 * and printed, and which value a field reads.
 */
data class LedgerRow(
    val key: String,
    val position: String?,
    val label: String,
    val load: Double?,
    val reps: Double?,
    /** Whether the row takes a load. */
    val takesLoad: Boolean,
    val tone: LedgerTone,
    val added: Boolean,
    /** Set when the count has its own spec (reps is the only field that
     *  uses it — see [spec]). */
    val countSpec: LedgerSpec? = null,
    /** The count's drawn unit. */
    val countUnit: String? = null,
    /** A label describing the count. */
    val countLabel: String? = null,
) {
    /** The row's position when it has one, else its [key]. */
    val identity: String get() = position ?: key

    /** How this row's [field] types and prints. Reps uses [countSpec] when
     *  set; otherwise the field's default spec applies. */
    fun spec(field: LedgerField): LedgerSpec =
        if (field == LedgerField.REPS && countSpec != null) countSpec else LedgerSpec.of(field)

    /** The value on one reading of the row. */
    fun value(field: LedgerField): Double? = if (field == LedgerField.LOAD) load else reps

    /** A copy of this row under [key]. */
    fun retainingKey(key: String): LedgerRow = copy(key = key)
}
