package app.cylario.focuscarousel

import expo.modules.kotlin.views.ComposeProps

/** Serialized typed state. */
internal data class FocusWordsProps(
  val modelJson: String = "{}",
  val themeJson: String = "{}",
) : ComposeProps
