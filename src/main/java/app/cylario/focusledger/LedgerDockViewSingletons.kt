/*
 * Exposes the backspace and caret-down icon lambdas through one object, so every caller reuses the
 * same lambda instances.
 */
package app.cylario.focusledger

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

internal object LedgerDockViewSingletons {
  val backspaceIcon: @Composable BoxScope.() -> Unit = BackspaceIconLambda
  val caretDownIcon: @Composable BoxScope.() -> Unit = CaretDownIconLambda
}
