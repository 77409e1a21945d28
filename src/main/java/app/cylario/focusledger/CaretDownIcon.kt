package app.cylario.focusledger

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

/** Caret-down key icon in the ledger theme's ink. */
internal val caretDownIcon: @Composable BoxScope.() -> Unit = {
    LedgerIcon(LedgerGlyph.CARET_DOWN, 22.dp, LocalLedgerTheme.current.ink)
}
