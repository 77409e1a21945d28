/*
 * One picker row: id, display text, optional image and glyph, plus two labels.
 */
package app.cylario.exercisepicklist

data class PickItem(
    val id: Int,
    val name: String,
    val sub: String?,
    val subWithMuscle: String?,
    val image: PickImage?,
    val glyph: String?,
    val openHint: String,
    val selectLabel: String,
)
