/*
 * Props for the Expo Compose view; the JSON props default to an empty array and an empty object.
 */
package app.cylario.focuscarousel

import expo.modules.kotlin.views.ComposeProps

internal data class FocusTravelProps(
    val pagesJson: String = "[]",
    val activeId: String = "",
    val setActiveId: String = "",
    val setScope: String = "",
    val setScrollEnabled: Boolean = true,
    val railOpen: Boolean = false,
    val themeJson: String = "{}",
) : ComposeProps
