/*
 * A request to open a field's editor: the field, the pair member (-1 for none) and the source
 * figure's window bounds in dp, with the figure size when it flies.
 */
package app.cylario.focuscarousel

data class FocusFieldOpen(
    val field: String,
    val member: Int,
    val x: Float,
    val y: Float,
    val width: Float,
    val height: Float,
    val size: Float?,
)
