/*
 * Draws a row of letters right to left and animates only the letters whose slot ids appear or
 * disappear between one letter list and the next. StaggeredText keeps the resting slots. While
 * departing letters finish their exit, it also keeps a copy of the previous slots. One effect,
 * keyed by the parsed list, works out which ids leave and which enter, and bumps a generation
 * counter. Two StaggerRow calls then overlap in one Box: the leaving row shows only departing
 * letters, and the arriving row draws every current letter but animates only new ids.
 */
package app.cylario.texttransition

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

// Letters are keyed by their slot id: a letter whose id survives a change keeps its
// composable through `key(id)` and is not re-animated; only departed or newly drawn
// letters animate.

private const val GHOST_MARGIN_SECONDS = 0.05

/**
 * The staggered text transition: letters that leave or arrive animate one after
 * another. An empty [TextTransitionProps.label] falls back to the joined letters for
 * the content description.
 */
@Composable
fun StaggeredText(props: TextTransitionProps) {
    val density = LocalDensity.current
    val assets = LocalContext.current.assets
    // The font face is resolved again only when the font family changes.
    val face = remember(props.fontFamily) { staggerFace(props.fontFamily, assets) }
    // Converting the dp value to sp through the density divides by the font scale, so the final
    // pixel size follows the dp value and ignores the user's text scaling.
    val style = remember(props, face, density) {
        TextStyle(
            color = hexColor(props.color, Color.Unspecified),
            fontSize = with(density) { props.fontSize.dp.toSp() },
            fontWeight = face.weight,
            fontFamily = face.family,
        )
    }
    val motion = remember(props) {
        LetterMotion(
            durationSeconds = props.durationSeconds,
            travel = props.travel.toFloat(),
            blurRadius = props.blurRadius.toFloat(),
            direction = StaggerDirection.of(props.direction),
            reduceMotion = props.reduceMotion,
        )
    }
    val alignment = staggerAlignment(props.alignment)
    // Remembering by the letters value keeps the same list while the letters are unchanged, so the
    // effect below restarts only on a real change.
    val next = remember(props.letters) { parseLetters(props.letters) }

    // Departing slots of the previous change are held until their exit finishes.
    var current by remember { mutableStateOf(next) }
    // Holds the slots being left behind; the leaving row is drawn only while this is non-empty.
    var previous by remember { mutableStateOf(emptyList<LetterSlot>()) }
    var leavingKeys by remember { mutableStateOf(emptySet<String>()) }
    var enteringKeys by remember { mutableStateOf(emptySet<String>()) }
    // Increases once per change, so a pending cleanup can tell whether a newer change has arrived
    // since it started.
    var generation by remember { mutableIntStateOf(0) }

    // Drive each change from one effect keyed by the letter list.
    LaunchedEffect(next) {
        // On first composition current already equals next, so the first letters appear without
        // any animation.
        if (next != current) {
            val oldKeys = current.map { it.id }.toSet()
            val newKeys = next.map { it.id }.toSet()
            val leaving = oldKeys - newKeys
            // When letters are only added, nothing is kept from before and no leaving row is
            // drawn.
            previous = if (leaving.isEmpty()) emptyList() else current
            leavingKeys = leaving
            enteringKeys = newKeys - oldKeys
            // `next` becomes the resting slots.
            current = next
            generation += 1

            // Hold the departing slots until the last leaver finishes, then clear them
            // unless a newer change has taken over.
            if (leaving.isNotEmpty()) {
                val waves = leaving.size
                val generationAtChange = generation
                // For example, with a 0.4 s duration, a 0.05 s stagger and 3 leaving letters: 0.4
                // + 0.05 × 2 + 0.05 = 0.55 s, which is 550 ms. Here props are those captured by
                // the composition that launched the effect.
                val windowMillis =
                    ((props.durationSeconds +
                        props.staggerSeconds * maxOf(waves - 1, 0) +
                        GHOST_MARGIN_SECONDS) * 1000).toLong()
                delay(windowMillis)
                // Because the effect is keyed on next, a new list also cancels this coroutine at
                // the delay. The check skips the clear whenever the generation has moved on.
                if (generation == generationAtChange) {
                    previous = emptyList()
                    leavingKeys = emptySet()
                }
            }
        }
    }

    // Built from the resting letters, so the spoken text ignores letters that are still leaving.
    val description = props.label.ifEmpty { current.joinToString("") { it.character } }
    // Letters are laid out right to left.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        Box(
            modifier = Modifier.fillMaxSize().clearAndSetSemantics { contentDescription = description },
            contentAlignment = alignment,
        ) {
            if (previous.isNotEmpty()) {
                StaggerRow(
                    letters = previous,
                    phase = LetterPhase.Leaving,
                    activeKeys = leavingKeys,
                    staggerSeconds = props.staggerSeconds,
                    motion = motion,
                    style = style,
                    hideUnchanged = true,
                )
            }
            // Drawn after the leaving row so it sits on top of it at the same alignment.
            StaggerRow(
                letters = current,
                phase = LetterPhase.Arriving,
                activeKeys = enteringKeys,
                staggerSeconds = props.staggerSeconds,
                motion = motion,
                style = style,
                hideUnchanged = false,
            )
        }
    }
}

/** One row of slots; only the keys in [activeKeys] animate, the rest stay put. */
@Composable
private fun StaggerRow(
    letters: List<LetterSlot>,
    phase: LetterPhase,
    activeKeys: Set<String>,
    staggerSeconds: Double,
    motion: LetterMotion,
    style: TextStyle,
    hideUnchanged: Boolean,
) {
    // Only animating letters advance the stagger delay, in list order.
    var waveIndex = 0
    // A waveIndex counter orders the active letters.
    Row(modifier = Modifier) {
        letters.forEach { slot ->
            key(slot.id) {
                val active = slot.id in activeKeys
                // The delay is read before the increment. If only the 2nd and 4th letters are
                // active, they start at 0 and at staggerSeconds, and inactive letters receive
                // delays they do not use.
                val delay = waveIndex * staggerSeconds
                if (active) waveIndex++
                StaggeredLetter(
                    character = slot.character,
                    phase = phase,
                    active = active,
                    delaySeconds = delay,
                    motion = motion,
                    style = style,
                    modifier = if (hideUnchanged && !active) Modifier.graphicsLayer { alpha = 0f } else Modifier,
                )
            }
        }
    }
}
