/*
 * Turns the ambient view's JSON string props into decoded grounds, matrix and theme, then draws
 * FocusAmbientBody under a forced left-to-right layout direction. Each decode is remembered
 * against its own string, so recomposition re-parses only a blob that changed.
 */
package app.cylario.focuscarousel

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection

import expo.modules.kotlin.views.FunctionalComposableScope

@Composable
internal fun FunctionalComposableScope.FocusAmbientPropsContent(props: FocusAmbientProps) {
  val grounds = remember(props.groundsJson) { FocusCardJson.grounds(props.groundsJson) }
  val matrix = remember(props.matrixJson) { FocusCardJson.matrix(props.matrixJson) }
  val theme = remember(props.themeJson) { FocusTheme.decode(props.themeJson) }
  // Force LTR layout so the content is never mirrored.
  CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
    // shelfTop arrives as a Double and is narrowed to Float for the body.
    FocusAmbientBody(
      grounds = grounds,
      activeId = props.activeId,
      shelfTop = props.shelfTop.toFloat(),
      matrix = matrix,
      theme = theme,
    )
  }
}
