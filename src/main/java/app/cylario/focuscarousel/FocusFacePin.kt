/*
 * Pairs a from face and a to face with a numeric side value.
 */
package app.cylario.focuscarousel

data class FocusFacePin(
    val from: FocusFace,
    val to: FocusFace,
    val side: Double,
)
