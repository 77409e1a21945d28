/*
 * Models one keypad editing session over a single load or reps field as an immutable value.
 * opened() builds a highlighted entry from a prefill, each press() returns a new entry, and
 * commit() turns the draft into a floored, snapped number plus a changed flag.
 */
package app.cylario.focusledger

import kotlin.math.max

/**
 * The keypad's state machine, pure and platform-free. The open field is
 * highlighted (`fresh`), the first keypress replaces it wholesale, and all of
 * it is draft until `commit()` decides the outcome against the field's floor.
 *
 * `lastValue` follows the draft whenever the draft parses as a number.
 */
data class LedgerEntry(
    val field: LedgerField,
    val spec: LedgerSpec,
    val text: String,
    val lastValue: Double?,
    val fresh: Boolean = true,
) {
    /** A numeric draft is in progress. */
    val typing: Boolean get() = !fresh

    /** The draft as a number; "" and a lone "." have no value. */
    val value: Double? get() = when {
        text.isEmpty() || text == "." -> null
        else -> text.toDoubleOrNull()
    }

    /** The draft formatted for display, or the raw text when it has no value. */
    val shown: String get() = value?.let { LedgerNumber.format(this.field, it, this.field == LedgerField.LOAD) } ?: text

    /** The ghost hint, shown only while typing. */
    val ghost: String get() = if (typing) ghost(this.field, text) else ""

    /**
     * Apply a keypress. The first press after the highlight replaces draft
     * and prefill alike; a decimal point only opens a fraction for load;
     * lastValue tracks the draft wherever it's valid.
     */
    fun press(key: LedgerKey): LedgerEntry {
        // A fresh entry edits from an empty base, so the first key discards the prefilled text.
        val base = if (fresh) "" else text
        val next: String = when (key) {
            is LedgerKey.Digit -> {
                val parts = base.split('.')
                // Leading zeros don't count toward the digit limit below.
                val whole = parts.first().trimStart('0')
                val wholeLen = whole.length
                when {
                    // Only one fraction digit is allowed: "12.5" ignores further digits.
                    parts.size == 2 && parts[1].isNotEmpty() -> return this
                    // The whole part is capped at the digit count of spec.max; with max 999, "999"
                    // ignores a fourth digit. A rejected press returns this unchanged, so the
                    // entry stays fresh if it was.
                    parts.size < 2 && wholeLen >= spec.max.toLong().toString().length -> return this
                    // "0" followed by 5 becomes "5", not "05".
                    base == "0" -> key.value.toString()
                    else -> base + key.value
                }
            }
            LedgerKey.Dot ->
                if (field != LedgerField.LOAD || base.contains('.')) return this
                else "${base.ifEmpty { "0" }}."
            // Back on a fresh entry clears the whole prefill rather than one character.
            LedgerKey.Back -> if (fresh) "" else base.dropLast(1)
        }
        val after = copy(text = next, fresh = false)
        val live = after.value
        // A draft with no value, such as "" after backspacing, keeps the previous lastValue.
        return if (live != null) after.copy(lastValue = live) else after
    }

    /** Sets a new value directly, highlighted again. */
    fun replace(with: Double): LedgerEntry = copy(
        text = LedgerNumber.format(field, with),
        lastValue = with,
        fresh = true,
    )

    /**
     * Confirm: the outcome and whether it differs from the draft. The floor
     * is applied here, before snapping.
     */
    fun commit(): Pair<Double?, Boolean> {
        val live = value ?: return null to false
        // The floor is applied before snapping: with spec.min 20 and draft 5, snap receives 20,
        // and the flag is true because the result differs from the draft.
        val final = LedgerNumber.snap(field, max(spec.min, live), spec)
        return final to (final != live)
    }

    companion object {
        /** Opening a field: the value drafts, highlighted. */
        fun opened(
            field: LedgerField,
            value: Double?,
            spec: LedgerSpec? = null,
        ): LedgerEntry = LedgerEntry(
            field = field,
            spec = spec ?: LedgerSpec.of(field),
            text = value?.let { LedgerNumber.format(field, it) } ?: "",
            lastValue = value,
        )

        /** The ghost hint for a draft: load only. */
        fun ghost(field: LedgerField, text: String): String {
            if (field != LedgerField.LOAD) return ""
            // For example, "" hints "0.0", "12" hints ".0", "12." hints "0", and "12.5" needs no
            // hint.
            return when {
                text.isEmpty() -> "0.0"
                !text.contains('.') -> ".0"
                text.endsWith(".") -> "0"
                else -> ""
            }
        }
    }
}
