package app.cylario.texttransition

/** One letter in the line: a stable id and the character it shows. */
internal data class LetterSlot(
    val id: String,
    val character: String,
)
