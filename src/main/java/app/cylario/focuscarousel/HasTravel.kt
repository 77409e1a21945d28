/*
 * A function object that always returns true, with no state.
 */
package app.cylario.focuscarousel

class HasTravel : () -> Boolean {
  override fun invoke(): Boolean = true
}
