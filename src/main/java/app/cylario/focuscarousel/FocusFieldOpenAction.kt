/*
 * Copies a FocusFieldOpen's field, member and x, y, width and height into a FieldOpenEvent sent
 * within the composable scope.
 */
package app.cylario.focuscarousel

import expo.modules.kotlin.views.EventHandle
import expo.modules.kotlin.views.FunctionalComposableScope

internal class FocusFieldOpenAction(
  private val scope: FunctionalComposableScope,
  private val onFieldOpen: EventHandle<FieldOpenEvent>,
) : (FocusFieldOpen) -> Unit {
  override fun invoke(open: FocusFieldOpen) {
    with(scope) {
      // A null size is sent as 0.0f.
      onFieldOpen(
        FieldOpenEvent(
          open.field,
          open.member,
          open.x.toDouble(),
          open.y.toDouble(),
          open.width.toDouble(),
          open.height.toDouble(),
          (open.size ?: 0.0f).toDouble(),
        ),
      )
    }
  }
}
