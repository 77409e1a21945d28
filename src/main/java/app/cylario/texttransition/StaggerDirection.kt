/*
 * Maps an integer setting to one of two stagger orders with mirrored offset signs.
 */
package app.cylario.texttransition

/** The order the letters run in, as a pair of entry and exit offset signs. */
internal enum class StaggerDirection(val entryOffset: Float, val exitOffset: Float) {
    Forward(entryOffset = -1f, exitOffset = 1f),
    /**
     * Both signs are the negation of Forward's.
     */
    Backward(entryOffset = 1f, exitOffset = -1f),
    ;

    companion object {
        /** -1 selects Backward; any other value reads as Forward. */
        fun of(value: Int): StaggerDirection {
            return if (value == -1) Backward else Forward
        }
    }
}
