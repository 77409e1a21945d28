/*
 * The rest face of a slot: a ring that drains from full to empty over the rest's target seconds,
 * the remaining time as m:ss inside it with the phase caption under it, and the up-next line
 * below. The clock ticks while the rest runs. The ring's ink eases between brand (running) and
 * muted (paused or finished). A tap on the ring toggles the rest while the slot is live.
 */
package app.cylario.focuscarousel

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

@Composable
fun FocusRestRing(rest: FocusRestModel, live: Boolean, theme: FocusTheme, onToggle: () -> Unit) {
    val running = rest.phase == "running"
    var now by remember { mutableLongStateOf(System.currentTimeMillis()) }
    // Ticks four times a second while running, so the shown second turns over on time.
    LaunchedEffect(running, rest.endsAt) {
        now = System.currentTimeMillis()
        while (running) {
            delay(250)
            now = System.currentTimeMillis()
        }
    }
    val seconds = rest.secondsLeft(now)
    val caption = when (rest.phase) {
        "running" -> rest.resting
        "paused" -> rest.paused
        else -> rest.finished
    }
    // The share of the target still left; a target of 0 leaves the ring empty.
    val left = if (rest.target > 0.0) (seconds / rest.target).toFloat().coerceIn(0f, 1f) else 0f
    val drain by animateFloatAsState(
        targetValue = left,
        animationSpec = if (theme.reduceMotion) snap() else tween(Ring.DRAIN_MS, easing = LinearEasing),
        label = "rest-drain",
    )
    val ink by animateColorAsState(
        targetValue = if (running) theme.brand else theme.mutedInk,
        animationSpec = tween(if (theme.reduceMotion) 0 else Ring.INK_MS),
        label = "rest-ink",
    )
    val clock = "${seconds / 60}:${(seconds % 60).toString().padStart(2, '0')}"

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(Ring.ROW_GAP.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .size(Ring.SIZE.dp)
                .plainClickable(live, if (running) rest.pauseHint else rest.resumeHint, onClick = onToggle)
                .semantics(mergeDescendants = true) { contentDescription = "$caption $clock" },
            contentAlignment = Alignment.Center,
        ) {
            Canvas(Modifier.fillMaxSize()) {
                val stroke = Ring.STROKE.dp.toPx()
                val inset = Ring.INSET.dp.toPx() + stroke / 2f
                val arc = Size(size.width - 2 * inset, size.height - 2 * inset)
                drawArc(theme.ink.copy(alpha = 0.10f), 0f, 360f, false, Offset(inset, inset), arc, style = Stroke(stroke))
                // The share left, clockwise from twelve o'clock.
                drawArc(ink, -90f, 360f * drain, false, Offset(inset, inset), arc, style = Stroke(stroke, cap = StrokeCap.Round))
            }
            Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.clearAndSetSemantics { }) {
                Box(Modifier.height(Ring.CLOCK_LINE.dp), contentAlignment = Alignment.Center) {
                    FocusText(clock, theme, "title", FocusWeight.Bold, theme.ink, tabular = true)
                }
                FocusText(caption, theme, "xs", FocusWeight.SemiBold, ink, modifier = Modifier.offset(y = -Ring.CAPTION_RISE.dp))
            }
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(Ring.SIDE_GAP.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            FocusText(rest.upNextLabel, theme, "xs", FocusWeight.Regular, theme.mutedInk)
            FocusText(rest.upNext, theme, "sm", FocusWeight.Bold, theme.ink)
            rest.figures?.let { FocusText(it, theme, "sm", FocusWeight.Regular, theme.ink.copy(alpha = 0.72f), tabular = true) }
        }
    }
}
