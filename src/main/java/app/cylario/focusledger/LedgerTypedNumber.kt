/*
 * Draws a number as it is typed: the entered text in ink, a blinking caret bar, then a faint
 * placeholder, all semibold and tabular in one vertically centred Row. The caret's visibility is
 * remembered state. A keyed effect toggles it, and the caret's draw block reads it, so each toggle
 * repaints only the caret.
 */
package app.cylario.focusledger

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

/**
 * Pause after each keystroke before blinking starts, so the caret stays solid while typing.
 */
private const val CARET_DELAY_MS = 900L
private const val CARET_BLINK_MS = 550L  // cycle 1.1s
private const val CARET_WIDTH = 2f
private const val CARET_WIDTH_BIG = 3f   // 加粗
/**
 * Caret height as a fraction of fontSize, in dp; fontSize 20 gives a 16.4 dp bar.
 */
private const val CARET_HEIGHT = 0.82f
private const val CARET_RADIUS = 1.5f

/**
 * 已输入 semibold ink 在前，caret 竖条，
 * 剩余 semibold faint 幽灵补位。竖条在 Row 里跟住文字。
 */
@Composable
internal fun LedgerTypedNumber(
    text: String,
    ghost: String,
    fontSize: Float,
    big: Boolean,
) {
    val theme = LocalLedgerTheme.current
    // The faint part is shown.drop(text.length), which is ghost, or "0" when text and ghost are
    // both empty; text "5" with ghost "" shows no faint part.
    val shown = text + if (text.isEmpty() && ghost.isEmpty()) "0" else ghost
    val visible = remember { mutableStateOf(true) }
    // text 或 reduceMotion 变化时重启：caret 先显示，减弱动态下不闪烁。
    LaunchedEffect(text, theme.reduceMotion) {
        visible.value = true
        // Under reduced motion the caret stays visible and no blink loop runs.
        if (theme.reduceMotion) return@LaunchedEffect
        delay(CARET_DELAY_MS)
        // The loop ends only when the effect is cancelled by a key change or by leaving
        // composition.
        while (true) {
            visible.value = !visible.value
            delay(CARET_BLINK_MS)
        }
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        LedgerText(text, fontSize, LedgerWeight.SEMIBOLD, theme.ink, tnum = true)
        // Zero width keeps the caret from adding space between the two texts.
        Spacer(
            Modifier
                .width(0.dp)
                .height((fontSize * CARET_HEIGHT).dp)
                .drawBehind {
                    if (!visible.value) return@drawBehind
                    val w = (if (big) CARET_WIDTH_BIG else CARET_WIDTH).dp.toPx()
                    // translateX(-50%)：左移半个宽度补偿 width:0
                    drawRoundRect(
                        color = theme.ink,
                        topLeft = Offset(-w / 2f, 0f),
                        size = Size(w, size.height),
                        cornerRadius = CornerRadius(CARET_RADIUS.dp.toPx(), CARET_RADIUS.dp.toPx()),
                    )
                },
        )
        LedgerText(shown.drop(text.length), fontSize, LedgerWeight.SEMIBOLD, theme.faint, tnum = true)
    }
}
