/*
 * Names each drawable icon and binds it to its outline in PATHS. getValue throws while the enum
 * initialises if a key is absent, so every name here must match a PATHS key exactly.
 */
package app.cylario.focusledger

/** The glyphs, each carrying its outline path from the 256×256 table in PATHS. */
enum class LedgerGlyph(val path: String) {
    CHECK(PATHS.getValue("Check")),
    ARROW_LEFT(PATHS.getValue("ArrowLeft")),
    ARROW_RIGHT(PATHS.getValue("ArrowRight")),
    PLUS(PATHS.getValue("Plus")),
    MINUS(PATHS.getValue("Minus")),
    BACKSPACE(PATHS.getValue("Backspace")),
    CARET_DOWN(PATHS.getValue("CaretDown")),
    CARET_LEFT(PATHS.getValue("CaretLeft")),
    PLAY(PATHS.getValue("PlayFill")),
    MINUS_CIRCLE(PATHS.getValue("MinusCircle")),
}
