/*
 * Decodes the model and theme JSON props and renders FocusWordsLayers with the results.
 */
package app.cylario.focuscarousel

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import expo.modules.kotlin.views.FunctionalComposableScope

@Composable
internal fun FunctionalComposableScope.FocusWordsPropsContent(props: FocusWordsProps) {
  // Decode once per distinct blob, not once per recomposition.
  val model = remember(props.modelJson) { FocusWordsModel.decode(props.modelJson) }
  // Keyed only on themeJson, so a model-only change reuses the already decoded theme.
  val theme = remember(props.themeJson) { FocusTheme.decode(props.themeJson) }
  FocusWordsLayers(model, theme)
}
