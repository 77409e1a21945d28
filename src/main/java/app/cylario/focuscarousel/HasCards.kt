/*
 * A function object that returns true every time it is called.
 */
package app.cylario.focuscarousel

class HasCards : () -> Boolean {
  override fun invoke(): Boolean = true
}
