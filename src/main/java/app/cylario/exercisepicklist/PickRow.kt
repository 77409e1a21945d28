/*
 * One row in a section, referring to an item by `id`.
 */
package app.cylario.exercisepicklist

data class PickRow(
    val id: Int,
    val note: String?,
    val selectLabel: String?,
    val openHint: String?,
    val highlight: List<Int>?,
)
