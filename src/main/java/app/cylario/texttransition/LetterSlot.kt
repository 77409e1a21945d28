package app.cylario.texttransition

import java.text.BreakIterator

/** One letter in the line: a stable id and the character it shows. */
internal data class LetterSlot(
    val id: String,
    val character: String,
)

/**
 * Splits the text into its characters (grapheme clusters); each slot's id is its place and
 * character, so a slot keeps its id while that place shows the same character.
 */
internal fun parseLetters(letters: String): List<LetterSlot> {
    val breaks = BreakIterator.getCharacterInstance().apply { setText(letters) }
    var start = breaks.first()
    val slots = mutableListOf<LetterSlot>()
    while (true) {
        val end = breaks.next()
        if (end == BreakIterator.DONE) return slots
        val character = letters.substring(start, end)
        slots += LetterSlot("${slots.size}:$character", character)
        start = end
    }
}
