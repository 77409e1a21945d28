/*
 * Holds the props of the symbol transition view, each with a plain default used until a value
 * arrives. A negative duration asks for the system's response time.
 */
package app.cylario.symboltransition

import expo.modules.kotlin.views.ComposeProps

data class SymbolTransitionProps(
    val systemName: String = "",
    val variant: String = "",
    val durationSeconds: Double = -1.0,
    val color: String = "",
    val reduceMotion: Boolean = false,
    val weight: String = "regular",
    val pointSize: Double = 24.0,
) : ComposeProps
