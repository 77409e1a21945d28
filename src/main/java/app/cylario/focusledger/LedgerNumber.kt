/*
 * Turns raw ledger values into stored and printed forms: snap fits a value to a field's spec, and
 * format renders it for display.
 */
package app.cylario.focusledger

import java.util.Locale
import kotlin.math.max
import kotlin.math.min

/** Stepping and printing rules for ledger numbers. */
object LedgerNumber {

    /**
     * Snaps a value onto its field's step, rounding half away from zero, and clamps it
     * to the spec's range. Negative zero comes back as 0.0.
     */
    fun snap(field: LedgerField, value: Double, spec: LedgerSpec? = null): Double {
        val s = spec ?: LedgerSpec.of(field)
        // Example with a step of 2.5: 3.75 / 2.5 = 1.5 rounds to 2, giving 5.0 before the clamp.
        return min(s.max, max(s.min, roundHalfAway(value / s.step) * s.step)).let { if (it == 0.0) 0.0 else it }
    }

    /**
     * Prints a number: reps as a whole number, other values without a tail when whole
     * (unless [fixed]), otherwise with one decimal.
     */
    fun format(field: LedgerField, value: Double, fixed: Boolean = false): String {
        if (field == LedgerField.REPS) return roundHalfAway(value).toLong().toString()
        // 12.0 prints as 12 and 12.25 prints as 12.3. Locale.US keeps the decimal separator a dot.
        return if (!fixed && roundHalfAway(value) == value) value.toLong().toString()
        else String.format(Locale.US, "%.1f", value)
    }
}
