/*
 * Holds the coin view's props, each with a default, so MedallionCoinProps can be built with no
 * arguments.
 */
package app.cylario.medallionnative

import expo.modules.kotlin.views.ComposeProps

internal data class MedallionCoinProps(
  val palette: MedallionPaletteProps = MedallionPaletteProps(),
  val fieldTexture: String = "",
  val frontMask: String = "",
  val backMask: String = "",
  val environmentTexture: String = "",
  val reduceMotion: Boolean = false
) : ComposeProps
