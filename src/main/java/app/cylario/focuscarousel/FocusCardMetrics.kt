/*
 * Fixed float measurements for the card face, declared as const so their values are inlined at
 * compile time wherever they are read.
 */
package app.cylario.focuscarousel

/** Card-face layout measurements. */
object FocusCardMetrics {
    const val BADGE_HEIGHT = 34f
    const val AIR_TOP = 38f
    const val AIR_BOTTOM = 50f
    const val INSET = 14f
    const val RADIUS = 28f
    const val RIM = 4f

    /** The empty well's shade and centered mark. */
    const val FLOOR_SHADE = 70f
    const val EMPTY_MARK_SHARE = 0.2f
    const val EMPTY_MARK_MAX = 56f
}
