/*
 * Draws a footer row with a wide primary key and, optionally, a narrower secondary key. Taps on
 * either key only pass that key's action string to onAction. The rest state changes only the
 * secondary "addRest" key: its label and whether it is enabled.
 */
package app.cylario.focusledger

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

@Composable
fun LedgerFootView(foot: LedgerFoot, rest: LedgerRest?, onAction: (String) -> Unit) {
    val theme = LocalLedgerTheme.current
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = LedgerStyle.padX.dp).padding(top = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // weight(1f) gives the primary key all the width the secondary key leaves over, and its
        // icon is picked from the action string.
        LedgerKey(shape = CircleShape, pressScale = LedgerStyle.pressPrimaryScale,
            modifier = Modifier.weight(1f).height(LedgerStyle.pill.dp), color = theme.ink, hairlineColor = theme.ink, contentDescription = foot.primary,
            onClick = { onAction(foot.primaryAction) }) {
            Row(horizontalArrangement = Arrangement.spacedBy(LedgerStyle.footPrimaryGap.dp), verticalAlignment = Alignment.CenterVertically) {
                LedgerText(foot.primary, sp = LedgerStyle.footText, weight = LedgerWeight.BOLD, color = theme.surface, letterSpacing = 0.75f)
                LedgerIcon(primaryIcon(foot.primaryAction), size = LedgerStyle.footPrimaryIcon.dp, tint = theme.surface)
            }
        }
        val secondary = foot.secondary
        val secondaryAction = foot.secondaryAction
        // The secondary key appears only when both its text and its action are non-null.
        if (secondary != null && secondaryAction != null) {
            // While the rest is finished, the "add rest" key is shown dimmed and disabled
            val waiting = secondaryAction == "addRest" && rest?.phase == "done"
            // Every secondary action other than "addRest" gets a right-to-left layout, which
            // mirrors the content row. For "more" this puts the plus glyph on the text's right.
            val isRtl = secondaryAction != "addRest"
            CompositionLocalProvider(LocalLayoutDirection provides if (isRtl) LayoutDirection.Rtl else LayoutDirection.Ltr) {
                // The key's label falls back to the secondary text when rest or its addLabel is
                // null, but the visible text below is always the secondary text.
                val label = if (secondaryAction == "addRest") rest?.addLabel ?: secondary else secondary
                // This key has no weight, so its width comes from its content plus 22dp of padding
                // on each side.
                LedgerKey(shape = CircleShape, pressScale = 0.98f,
                    modifier = Modifier.height(LedgerStyle.pill.dp).alpha(if (waiting) 0.4f else 1f), enabled = !waiting,
                    color = theme.surface, hairlineColor = theme.ink.copy(alpha = 0.16f), contentDescription = label,
                    onClick = { onAction(secondaryAction) }) {
                    Row(modifier = Modifier.padding(horizontal = LedgerStyle.footLabelPad.dp), horizontalArrangement = Arrangement.spacedBy(LedgerStyle.footLabelGap.dp), verticalAlignment = Alignment.CenterVertically) {
                        if (secondaryAction == "more") LedgerIcon(LedgerGlyph.PLUS, size = LedgerStyle.footSecondaryIcon.dp, tint = theme.ink)
                        LedgerText(secondary, sp = LedgerStyle.footText, weight = LedgerWeight.BOLD, color = theme.ink)
                    }
                }
            }
        }
    }
}

/**
 * Any unrecognised action, including a misspelled one, gets the CHECK glyph.
 */
private fun primaryIcon(action: String): LedgerGlyph = when (action) {
    "startRest" -> LedgerGlyph.PLAY
    "startSets" -> LedgerGlyph.ARROW_LEFT
    "continue" -> LedgerGlyph.ARROW_LEFT
    "returnLive" -> LedgerGlyph.ARROW_RIGHT
    else -> LedgerGlyph.CHECK
}
