/*
 * Draws one letter slot of the staggered row. An active letter waits its delay, then moves between
 * rest and away over the motion's duration: an arriving one comes in from the entry side, fading in
 * and sharpening, and a leaving one goes out to the exit side, fading and blurring. An inactive
 * letter stays at rest, and under reduce motion an active one takes its end state at once.
 */
package app.cylario.texttransition

import android.os.Build
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.BlurEffect
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

@Composable
internal fun StaggeredLetter(
    character: String,
    phase: LetterPhase,
    active: Boolean,
    delaySeconds: Double,
    motion: LetterMotion,
    style: TextStyle,
    modifier: Modifier = Modifier,
) {
    val leaving = phase == LetterPhase.Leaving
    // 0 is at rest and 1 fully away. An arriving letter starts away, so it never shows at rest
    // before its turn; a leaving one starts at rest unless motion is reduced.
    val away = remember { Animatable(if (active && leaving == motion.reduceMotion) 1f else 0f) }
    LaunchedEffect(active, phase) {
        val target = if (active && leaving) 1f else 0f
        if (!active || motion.reduceMotion) {
            away.snapTo(target)
            return@LaunchedEffect
        }
        delay((delaySeconds * 1000).toLong())
        away.animateTo(target, tween((motion.durationSeconds * 1000).toInt(), easing = FastOutSlowInEasing))
    }
    val sign = if (leaving) motion.direction.exitOffset else motion.direction.entryOffset
    BasicText(
        text = character,
        style = style,
        modifier = modifier.graphicsLayer {
            val progress = away.value
            alpha = 1f - progress
            // Travel is a fraction of the letter's height.
            translationY = sign * motion.travel * size.height * progress
            val radius = motion.blurRadius.dp.toPx() * progress
            renderEffect = if (Build.VERSION.SDK_INT >= 31 && radius > 0.5f) BlurEffect(radius, radius, TileMode.Decal) else null
        },
    )
}
