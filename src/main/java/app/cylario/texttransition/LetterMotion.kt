/*
 * Bundles one letter animation's duration, travel, blur, stagger direction and reduce-motion flag.
 */
package app.cylario.texttransition

internal class LetterMotion(
    val durationSeconds: Double,
    val travel: Float,
    val blurRadius: Float,
    val direction: StaggerDirection,
    val reduceMotion: Boolean,
)
