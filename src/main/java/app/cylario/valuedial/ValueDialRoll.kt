/*
 * Draws a text string as a row of glyphs that can roll vertically when a character changes. The
 * row is keyed from the right so each place keeps its animation state as the string grows or
 * shrinks. rollSpec picks the slide direction from whether the value rose, and slides glyphs a
 * fixed fraction of the font size.
 */
package app.cylario.valuedial

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.EaseInOut
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

@Composable
internal fun DialRoll(
    text: String,
    value: Double,
    fontSize: Float,
    color: Color,
    faces: DialFaces,
    animate: Boolean,
    quick: Boolean,
) {
    // remember keeps one RollDirection across recompositions, so whatever it tracks between calls
    // persists from one value to the next.
    val direction = remember { RollDirection() }
    val rising = direction.rising(value)

    val density = LocalDensity.current
    // The slide distance is 0.4 of the font size in dp, as pixels: fontSize 40 gives 16dp, which
    // is 32 px at density 2.
    val translate = with(density) { (0.4f * fontSize).dp.roundToPx() }
    val duration = if (quick) RulerStyle.DRAG_ROLL_MS else RulerStyle.ROLL_MS

    val style = TextStyle(
        color = color,
        fontSize = with(density) { fontSize.dp.toSp() },
        fontFamily = faces.digitsFamily,
    )

    // Negative spacing pulls the digits closer together.
    val arrangement = Arrangement.spacedBy((DialFigure.TRACKING * fontSize).dp)

    Row(horizontalArrangement = arrangement, verticalAlignment = Alignment.Top) {
        // Indices run from last to first, and slot mirrors them, so characters are still emitted
        // left to right. The key, though, counts from the right: with "42", key 0 is '2'; after
        // "142", key 0 is still '2' and only key 2 is new, so existing places keep their state.
        for (index in text.indices.reversed()) {
            key(index) {
                val slot = text.length - 1 - index
                val char = text[slot]
                // Without animation, each glyph is plain text and no transition runs.
                if (!animate) {
                    BasicText(char.toString(), style = style)
                } else {
                    // AnimatedContent runs rollSpec only when the character in this place differs
                    // from its previous one.
                    AnimatedContent(
                        targetState = char,
                        transitionSpec = { rollSpec(rising, translate, duration) },
                        label = "dial-roll",
                    ) { digit ->
                        BasicText(digit.toString(), style = style)
                    }
                }
            }
        }
    }
}

private fun AnimatedContentTransitionScope<Char>.rollSpec(
    rising: Boolean,
    translate: Int,
    duration: Int,
): ContentTransform {
    // A positive offset is downward, so when rising the new glyph comes in from below and the old
    // one leaves upward; falling reverses both.
    val direction = if (rising) 1 else -1
    val motion = tween<Float>(duration, easing = EaseInOut)
    val enter = slideInVertically(tween(duration, easing = EaseInOut)) { direction * translate } +
        fadeIn(motion)
    val leave = slideOutVertically(tween(duration, easing = EaseInOut)) { -direction * translate } +
        fadeOut(motion)
    // clip = false lets sliding glyphs draw outside the row's bounds instead of being cut off
    // mid-roll.
    return (enter togetherWith leave).using(SizeTransform(clip = false))
}
