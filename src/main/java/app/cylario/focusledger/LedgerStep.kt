/*
 * Computes stepped values for a ledger field: a jump to the next grid multiple, preset offsets, a
 * plain add and a drag scrub. Every result goes through LedgerNumber.snap with the field's
 * LedgerSpec, which LedgerSpec.of supplies when none is given.
 */
package app.cylario.focusledger

import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor

/** Pure step math shared by all inputs. */
object LedgerStep {
    /**
     * With step 2.5, a value of 7.5 stepping up gives 10.0, 8.0 stepping up also gives 10.0, and
     * 8.0 stepping down gives 7.5.
     */
    fun smart(field: LedgerField, value: Double, dir: Int, spec: LedgerSpec? = null): Double {
        val s = spec ?: LedgerSpec.of(field)
        return LedgerNumber.snap(field, nextMultiple(value, s.step, dir), s)
    }

    fun presets(field: LedgerField, spec: LedgerSpec? = null): List<Double> {
        val step = (spec ?: LedgerSpec.of(field)).step
        // LOAD always offers the same fixed offsets whatever its step. Other fields offer one and
        // two steps each way.
        return if (field == LedgerField.LOAD) listOf(-2.5, -1.0, 1.0, 2.5)
               else listOf(-2 * step, -step, step, 2 * step)
    }

    fun apply(field: LedgerField, value: Double, amount: Double, spec: LedgerSpec? = null): Double =
        LedgerNumber.snap(field, value + amount, spec)

    fun scrub(field: LedgerField, from: Double, up: Double, spec: LedgerSpec? = null): Double {
        val s = spec ?: LedgerSpec.of(field)
        // Each scrubPoints of upward drag adds one step to the starting value, so the result never
        // builds on an earlier scrub.
        val n = truncate(up / s.scrubPoints)
        return LedgerNumber.snap(field, from + n * s.step, s)
    }

    /** Next multiple of `step` strictly beyond `value` in `dir`. Works in index space and
     *  rounds the result to two decimals to keep float drift out. */
    private fun nextMultiple(value: Double, step: Double, dir: Int): Double {
        val idx = value / step
        // The tolerance stops a value a hair off a multiple from being ceiled or floored back onto
        // itself, which would leave it unmoved.
        val onGrid = abs(idx - roundHalfAway(idx)) < 1e-6
        val next = if (dir > 0) (if (onGrid) roundHalfAway(idx) + 1 else ceil(idx))
                   else (if (onGrid) roundHalfAway(idx) - 1 else floor(idx))
        return roundHalfAway(next * step * 100) / 100
    }
}
