/*
 * Holds the settings a Compose text-reveal view receives: text and styling, glyph timing, blur,
 * travel and a playing flag.
 */
package app.cylario.textreveal

import expo.modules.kotlin.views.ComposeProps

/**
 * Every field has a default, so omitted props still take these values.
 */
data class TextRevealProps(
    val text: String = "",
    val fontSize: Double = 28.0,
    val lineHeight: Double = 36.0,
    val color: String = "",
    val fontFamily: String = "",
    val bleed: Double = 32.0,
    val durationSeconds: Double = 0.9,
    val wordStaggerSeconds: Double = 0.15,
    val glyphStaggerSeconds: Double = 0.024,
    val blurRadius: Double = 16.0,
    val travel: Double = 10.0,
    val playing: Boolean = false,
) : ComposeProps
