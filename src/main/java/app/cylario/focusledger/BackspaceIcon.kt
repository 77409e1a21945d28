package app.cylario.focusledger

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

/** Backspace key icon in the ledger theme's ink. */
internal val backspaceIcon: @Composable BoxScope.() -> Unit = {
    LedgerIcon(LedgerGlyph.BACKSPACE, 22.dp, LocalLedgerTheme.current.ink)
}
