package app.cylario.focusledger

import androidx.compose.runtime.Composable

/** 行摘要文字：完成的行更深，其余更淡。 */
internal fun ledgerWarmSummaryContent(
    row: LedgerRow,
    copy: LedgerCopy,
    theme: LedgerTheme,
): @Composable () -> Unit = {
    LedgerText(
        summary(row, copy),
        12f,
        LedgerWeight.MEDIUM,
        theme.ink.copy(alpha = if (row.tone == LedgerTone.DONE) 0.62f else 0.34f),
        letterSpacing = 0.8f,
    )
}
