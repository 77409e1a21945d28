/*
 * A function object whose invoke always yields true, taking no input.
 */
package app.cylario.focuscarousel

class HasWords : () -> Boolean {
  override fun invoke(): Boolean = true
}
