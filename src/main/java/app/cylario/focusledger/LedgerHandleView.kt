/*
 * Draws the sheet's top handle in the band above the header. A tap toggles the keypad through
 * onToggle, and the label is its spoken name. Without a pair the handle is a chevron that points
 * up to open the keypad and down to close it; with a pair it is a plain grabber bar.
 */
package app.cylario.focusledger

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.unit.dp

@Composable
fun LedgerHandleView(
    keypad: Boolean,
    label: String,
    chevron: Boolean,
    onToggle: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val theme = LocalLedgerTheme.current
    LedgerKey(
        shape = CircleShape,
        pressScale = LedgerStyle.pressSmartScale,
        modifier = modifier.size(width = 72.dp, height = 18.dp),
        hasBorder = false,
        contentDescription = label,
        onClick = onToggle,
    ) {
        if (chevron) {
            LedgerIcon(LedgerGlyph.CARET_DOWN, 14.dp, theme.muted, Modifier.rotate(if (keypad) 0f else 180f))
        } else {
            Box(Modifier.size(width = 36.dp, height = 5.dp).background(theme.faint, CircleShape))
        }
    }
}
