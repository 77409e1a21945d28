/*
 * Holds four Float constants for laying out a station pane.
 */
package app.cylario.focuscarousel

/** Layout constants of a station pane. */
internal object Pane {
  const val TAG = 25f
  const val GAP = 3f
  const val DIM = 0.42f
  const val SHADE = 56f
}
