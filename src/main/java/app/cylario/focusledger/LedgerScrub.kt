/*
 * Holds one scrub gesture as immutable state. update turns the total travel into a whole detent
 * count. Only when that count changes does it ask LedgerStep.scrub for a value recomputed from the
 * starting value. The caller keeps the returned copy and commits the non-null value.
 */
package app.cylario.focusledger

/**
 * One scrub gesture over a field's value. [from] is the value the gesture began on; every
 * [LedgerSpec.scrubPoints] of travel is one detent, and each new detent recomputes the value
 * from [from].
 */
data class LedgerScrub(
    val field: LedgerField,
    val from: Double,
    val spec: LedgerSpec = LedgerSpec.of(field),
    val value: Double = from,
    private val detents: Double = 0.0
) {
    /**
     * Folds this gesture's travel into the value, answering the state to carry on together
     * with the value to commit, or null when there is nothing new to commit.
     */
    fun update(up: Double): Pair<LedgerScrub, Double?> {
        val now = truncate(up / spec.scrubPoints) // truncate, not floor
        // Travel that stays within the same detent returns this unchanged with no value to commit.
        if (now == detents) return this to null
        val at = LedgerStep.scrub(field, from, up, spec)
        val note = at.takeUnless { it == value } // nothing to commit when the value is unchanged
        return copy(value = at, detents = now) to note
    }
}
