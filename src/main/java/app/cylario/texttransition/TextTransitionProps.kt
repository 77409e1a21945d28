/*
 * Holds the props of the staggered text view, each with a plain default used until a value
 * arrives. Sizes and travel distances are in dp; travel is a fraction of the letter's height.
 */
package app.cylario.texttransition

import expo.modules.kotlin.views.ComposeProps

data class TextTransitionProps(
    val fontFamily: String = "",
    val color: String = "",
    val fontSize: Double = 17.0,
    val durationSeconds: Double = 0.4,
    val travel: Double = 0.6,
    val blurRadius: Double = 4.0,
    val direction: Int = 1,
    val reduceMotion: Boolean = false,
    val alignment: String = "center",
    val letters: String = "",
    val staggerSeconds: Double = 0.05,
    val label: String = "",
) : ComposeProps
