/*
 * Renders one focus-carousel slot and switches it between its value face and its rest ring with an
 * animated swap. FocusSlotView works out which face is current from the model's kind and rest. It
 * stores the model in a remembered two-entry array, and AnimatedContent reads each face's model
 * back from that array. FocusSlotValues then picks the value face by kind: pair rows, centred
 * text, or the default values row. Each of these receives only the actions it uses.
 */
package app.cylario.focuscarousel

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// Settle easing — cubic-bezier(0.32, 0.72, 0, 1).
private val SETTLE_EASING = CubicBezierEasing(0.32f, 0.72f, 0f, 1f)

/**
 * The slot's tap-to-flip between its values and its rest ring. AnimatedContent keyed on "is rest
 * shown" runs a 420ms fade + scale on the settle curve (the entering side starts at 0.86 when rest
 * comes in and 0.90 otherwise; the exiting side shrinks to the other value); reduced motion keeps
 * only a near-instant fade. Each side remembers the last model shown on it, so the outgoing face
 * keeps its content while it animates away.
 */
@Composable
fun FocusSlotView(
    slot: FocusSlotModel,
    theme: FocusTheme,
    actions: FocusSlotActions,
    modifier: Modifier = Modifier,
) {
    // Index 0 = values side, 1 = rest side; each holds the last model shown on that side.
    val restShown = slot.kind == "rest" && slot.rest != null
    // The array is remembered without a key, so it survives recomposition and outgoing content can
    // still find its model after slot changes.
    val side = remember { Array<FocusSlotModel?>(2) { null } }
    // This runs on every recomposition before AnimatedContent reads the array, so the current
    // target's entry always matches the newest slot.
    side[if (restShown) 1 else 0] = slot

    // Under reduced motion the duration becomes 1ms rather than zero, so the swap still goes
    // through a tween.
    AnimatedContent(
        targetState = restShown,
        transitionSpec = {
            val d = if (theme.reduceMotion) 1 else 420
            val spec = tween<Float>(d, 0, SETTLE_EASING)
            val enter = if (targetState) 0.86f else 0.90f
            val exit = if (targetState) 0.90f else 0.86f
            if (theme.reduceMotion) {
                fadeIn(spec) togetherWith fadeOut(spec)
            } else {
                (fadeIn(spec) + scaleIn(spec, enter)) togetherWith (fadeOut(spec) + scaleOut(spec, exit))
            }
        },
        modifier = modifier
            .fillMaxWidth()
            .height(theme.band("slotHeight").dp),
        contentAlignment = Alignment.Center,
        label = "slot",
    ) { target ->
        val shown = side[if (target) 1 else 0] ?: slot
        val rest = shown.rest
        // If the rest side was never filled, shown falls back to the current slot, which may have
        // no rest; this check sends that case to the values face.
        if (target && rest != null) {
            FocusRestRing(rest, shown.live, theme, actions.toggleRest)
        } else {
            FocusSlotValues(shown, theme, actions)
        }
    }
}

@Composable
private fun FocusSlotValues(slot: FocusSlotModel, theme: FocusTheme, actions: FocusSlotActions) {
    // Any kind other than "pair" or "text" gets the values row, including "rest" when rest is
    // null.
    when (slot.kind) {
        "pair" -> FocusPairRows(
            rows = slot.rows ?: emptyList(),
            focused = slot.live,
            theme = theme,
            actions = FocusPairActions(open = actions.open, log = actions.logHalf, light = actions.lightHalf),
        )
        "text" -> Box(modifier = Modifier.fillMaxSize().padding(horizontal = Dp(32f)), contentAlignment = Alignment.Center) {
            // A null text shows as an empty string.
            FocusText(
                text = slot.text ?: "",
                theme = theme,
                role = "title",
                weight = FocusWeight.Bold,
                color = theme.ink,
                textAlign = TextAlign.Center,
                maxLines = 2,
            )
        }
        else -> FocusValuesRow(slot = slot, theme = theme, onOpen = actions.open)
    }
}
