package app.cylario.focuscarousel

import expo.modules.kotlin.views.ComposeProps

/**
 * The whole carousel is ONE Compose view. It takes the card models and the
 * theme as JSON strings.
 */
data class FocusCardsProps(
    val cardsJson: String = "[]",
    val activeId: String = "",
    val themeJson: String = "{}",
) : ComposeProps
