/*
 * Names the two ways a letter slot can be heading.
 */
package app.cylario.texttransition

/** Where one letter slot is heading. */
internal enum class LetterPhase {
    Arriving, Leaving
}
