/*
 * Data class giving value equality and hashing over station, index and face.
 */
package app.cylario.focuscarousel

internal data class PlaceKey(val station: Int, val index: Int, val face: FocusFace)
