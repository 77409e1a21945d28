/*
 * A function object that always returns true, with no state.
 */
package app.cylario.focuscarousel

class FocusCarouselAlwaysTrue2 : () -> Boolean {
  override fun invoke(): Boolean = true
}
