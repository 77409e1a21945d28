/*
 * Shows the rest period between sets as two round keys and, after the last set, an add button,
 * plus a separate draining line that can sit under the deck. Both public composables read the time
 * through rememberNow and hand it to the rest's secondsLeft and fraction methods, so everything
 * shown is derived from one LedgerRest and the current clock. Each call to rememberNow starts its
 * own ticker, which runs only while the phase is "running"; in any other phase the time is read
 * once and then held. Taps are passed up as a LedgerField or the onAdd callback.
 */
package app.cylario.focusledger

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import java.util.Locale
import kotlinx.coroutines.delay

/**
 * Four reads a second, so a seconds display changes within a quarter second of the real boundary.
 */
private const val TICK_MS = 250L

/** The current time, refreshed every tick while [running]. */
@Composable
private fun rememberNow(running: Boolean): Long {
    // Keyed on running, so the producer restarts whenever the phase flips. It reads the clock once
    // on start, which also refreshes a paused or finished view, and keeps looping only while
    // running is true.
    val now by produceState(System.currentTimeMillis(), running) {
        value = System.currentTimeMillis()
        while (running) {
            delay(TICK_MS)
            value = System.currentTimeMillis()
        }
    }
    return now
}

/**
 * Minutes and zero-padded seconds, for example 125 gives "2:05". Locale.US keeps the digits and
 * format the same in every locale.
 */
private fun clock(seconds: Int): String =
    "%d:%02d".format(Locale.US, seconds / 60, seconds % 60)

/**
 * Rest mode: the countdown key, the key for what is coming, and, after the
 * last set, an add button.
 */
@Composable
fun LedgerRestView(
    rest: LedgerRest,
    sizes: LedgerSizes,
    onTap: (LedgerField) -> Unit,
    onAdd: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val theme = LocalLedgerTheme.current
    // While paused, now stays at the last read time, so secondsLeft and the shown number do not
    // move.
    val now = rememberNow(running = rest.phase == "running")
    val secondsLeft = rest.secondsLeft(now)
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(LedgerStyle.restColumnGap.dp),
        verticalAlignment = Alignment.Top,
    ) {
        LedgerKey(
            shape = CircleShape,
            pressScale = 1f,
            hasBorder = false,
            modifier = Modifier.weight(1f).fillMaxHeight(),
            contentDescription = "${rest.label} ${clock(secondsLeft)}",
            onClick = { onTap(LedgerField.LOAD) },
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                LedgerText(
                    text = when {
                        // Zero is checked first, so a rest that reaches zero reads ready even if
                        // its phase is "paused".
                        secondsLeft == 0 -> rest.ready
                        rest.phase == "paused" -> rest.paused
                        else -> rest.label
                    },
                    sp = LedgerStyle.restLabel,
                    weight = LedgerWeight.BOLD,
                    color = theme.muted,
                    letterSpacing = 0.7f,
                )
                // The figure grows with the row but is capped. A liveRow of 80 gives 40, and 120
                // would give 60, which is capped to 46.
                RestNumber(
                    seconds = secondsLeft,
                    figure = minOf(LedgerStyle.restFigure, (sizes.liveRow * 0.5).toFloat()),
                    running = rest.phase == "running",
                )
            }
        }
        LedgerKey(
            shape = CircleShape,
            pressScale = 1f,
            hasBorder = false,
            modifier = Modifier.weight(1f).fillMaxHeight(),
            onClick = { onTap(LedgerField.REPS) },
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(LedgerStyle.restTextGap.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                LedgerText(
                    text = rest.after,
                    sp = LedgerStyle.restLabel,
                    weight = LedgerWeight.BOLD,
                    color = theme.muted,
                    letterSpacing = 0.7f,
                )
                LedgerText(
                    text = rest.nextTitle,
                    sp = LedgerStyle.restTitle,
                    weight = LedgerWeight.BOLD,
                    color = theme.ink,
                    letterSpacing = 0.7f,
                )
                if (rest.nextDetail.isNotEmpty()) {
                    LedgerText(
                        text = rest.nextDetail,
                        sp = LedgerStyle.restLabel,
                        weight = LedgerWeight.MEDIUM,
                        color = theme.muted,
                        letterSpacing = 0.7f,
                    )
                }
            }
        }
        // The add button appears only when kind is "last". It is disabled once the countdown shows
        // zero.
        if (rest.kind == "last") RestPlus(rest, canAdd = secondsLeft != 0, onAdd = onAdd)
    }
}

@Composable
private fun RestNumber(
    seconds: Int,
    figure: Float,
    running: Boolean,
) {
    val theme = LocalLedgerTheme.current
    // The number pulses only in the final ten seconds of a running rest, and never when reduced
    // motion is on.
    val flash = running && seconds in 1..10 && !theme.reduceMotion
    val pulse = if (flash) {
        val transition = rememberInfiniteTransition(label = "pulse")
        // Alpha swings from 1 to 0.55 over 500 ms and back in reverse, a full beat each second.
        val beat by transition.animateFloat(
            initialValue = 1f,
            targetValue = 0.55f,
            animationSpec = infiniteRepeatable(tween(500), RepeatMode.Reverse),
            label = "beat",
        )
        beat
    } else 1f
    // A clock reads left to right in every language.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        // The brand colour starts at ten seconds whatever the phase, so a paused rest near its end
        // is still highlighted even though it does not pulse.
        LedgerText(
            text = clock(seconds),
            sp = figure,
            weight = LedgerWeight.BOLD,
            color = if (seconds <= 10) theme.brand else theme.ink,
            modifier = Modifier.alpha(pulse),
            tnum = true,
        )
    }
}

@Composable
private fun RestPlus(
    rest: LedgerRest,
    canAdd: Boolean,
    onAdd: () -> Unit,
) {
    val theme = LocalLedgerTheme.current
    // The 44 dp box holds the 40 dp key, and its alpha dims the whole button to 0.4 while it
    // cannot be used.
    Box(
        modifier = Modifier.size(LedgerStyle.restPlusTap.dp).alpha(if (canAdd) 1f else 0.4f),
        contentAlignment = Alignment.Center,
    ) {
        LedgerKey(
            shape = CircleShape,
            pressScale = 0.95f,
            modifier = Modifier.size(LedgerStyle.restPlus.dp),
            enabled = canAdd,
            contentDescription = rest.addLabel,
            onClick = onAdd,
        ) {
            // The short label is kept left-to-right even in mirrored layouts.
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                LedgerText(
                    text = rest.addShort,
                    sp = LedgerStyle.restLabel,
                    weight = LedgerWeight.BOLD,
                    color = theme.ink,
                    align = TextAlign.Center,
                )
            }
        }
    }
}

/**
 * The depleting hairline under the deck. Passive: it is not a control.
 */
@Composable
fun LedgerRestProgress(
    rest: LedgerRest,
    modifier: Modifier = Modifier,
) {
    val theme = LocalLedgerTheme.current
    val now = rememberNow(running = rest.phase == "running")
    // The target jumps on every 250 ms tick while running, or stays fixed when the phase is not
    // "running".
    val target = rest.fraction(now)
    // Each new target restarts a one-second linear tween from the current value, so the
    // four-times-a-second updates merge into one steady slide. When paused or with reduced motion,
    // tween(0) snaps straight to the target.
    val fraction by animateFloatAsState(
        targetValue = target,
        animationSpec = if (theme.reduceMotion || rest.phase != "running") {
            tween(0)
        } else {
            // Linear, so the line slides instead of stepping.
            tween(durationMillis = 1_000, easing = LinearEasing)
        },
        label = "drain",
    )
    // The track is a 3 dp pill inset 22 dp on each side and 9 dp from the bottom, drawn in ink at
    // 12% alpha.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = LedgerStyle.restProgressInset.dp)
            .padding(bottom = LedgerStyle.restProgressBottom.dp)
            .height(LedgerStyle.restProgress.dp)
            .clip(CircleShape)
            .background(theme.ink.copy(alpha = 0.12f))
            .semantics { contentDescription = "" },
        contentAlignment = Alignment.TopStart,
    ) {
        // The fill takes that fraction of the padded track width, so 0.5 covers half of it, and is
        // drawn as a brand-coloured pill.
        Box(
            Modifier
                .fillMaxWidth(fraction)
                .fillMaxHeight()
                .background(theme.brand, CircleShape),
        )
    }
}
