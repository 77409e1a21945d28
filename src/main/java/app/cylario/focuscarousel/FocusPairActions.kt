/*
 * The pair rows' callbacks: open a figure's field, log a member's half, light a member.
 */
package app.cylario.focuscarousel

class FocusPairActions(
    val open: (FocusFieldOpen) -> Unit,
    val log: (Int) -> Unit,
    val light: (Int) -> Unit,
)
