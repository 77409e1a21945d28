/*
 * Holds the properties an Expo Compose view receives, each with a default used until a value
 * arrives.
 */
package app.cylario.focusledger

import expo.modules.kotlin.views.ComposeProps

data class FocusLedgerProps(
    val stateJson: String = "{}",
    val maxHeight: Double = 600.0,
    val bottomInset: Double = 0.0,
    val brand: String = "",
    val ink: String = "",
    val surface: String = "",
    val reduceMotion: Boolean = false,
    val closeRequest: Int = 0,
) : ComposeProps
