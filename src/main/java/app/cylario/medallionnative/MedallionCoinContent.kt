/*
 * Binds the MedallionCoin composable to its props as the view's Compose content.
 */
package app.cylario.medallionnative

import androidx.compose.runtime.Composable
import expo.modules.kotlin.views.FunctionalComposableScope

internal val medallionCoinContent: @Composable FunctionalComposableScope.(MedallionCoinProps) -> Unit =
  { props -> MedallionCoin(props) }
