/*
 * A neighbouring word with its index, read from the neighbours JSON.
 */
package app.cylario.focuscarousel

data class FocusWordsNeighbour(val index: Int, val word: String)
