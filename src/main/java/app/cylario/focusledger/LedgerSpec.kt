/*
 * Maps each field to a fixed step, bounds and detent travel. Loads move in halves from 0 to 999,
 * and reps move in whole steps from 1 to 1000.
 */
package app.cylario.focusledger

/** A field's step, bounds and scrub travel per detent. */
data class LedgerSpec(val step: Double, val min: Double, val max: Double, val scrubPoints: Double) {
    companion object {
        fun of(field: LedgerField) = when (field) {
            LedgerField.LOAD -> LedgerSpec(step = 0.5, min = 0.0, max = 999.0, scrubPoints = 9.0)
            LedgerField.REPS -> LedgerSpec(step = 1.0, min = 1.0, max = 1000.0, scrubPoints = 16.0)
        }
    }
}
