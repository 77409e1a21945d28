/*
 * Draws a word row as stacked full-size layers: one layer for each FocusFace and one for each
 * neighbour word. Each layer's visibility and horizontal offset come from a lambda that is read
 * inside its graphics layer. Two effects set or clear a "carried" latch on each pager channel's
 * follow edge. A third effect reacts to (station, index, face) changes: it records the outgoing
 * side, updates the last-seen position, drops stale latches, and either snaps or springs the face
 * pin. While a latch is set, override and liveTravel let the pager's page drive the offsets
 * instead of the pin.
 */
package app.cylario.focuscarousel

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import app.cylario.focussetrail.FocusPagerChannel
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop

/* ---------------- Composition ---------------- */

/**
 * The Focus words row: one flat layer per face plus one per neighbour word, alpha-swapped,
 * and offset by `place` every frame against the pagers' channels.
 */
@Composable
fun FocusWordsLayers(model: FocusWordsModel, theme: FocusTheme) {
    val set = FocusPagerChannel.set
    val exercise = FocusPagerChannel.exercise
    // The effects are keyed on Unit and never restart, so they read the newest model and theme
    // through these states instead of capturing the first ones.
    val modelState = rememberUpdatedState(model)
    val themeState = rememberUpdatedState(theme)

    // Face pin over the live exercise: `to` is the target face, `from` the outgoing one.
    // Seeded with the current face.
    val pin = remember { mutableStateOf(FocusFacePin(model.face, model.face, -1.0)) }
    // Progress of the current face move, from 0 to 1; it starts at 1 so nothing is moving on first
    // composition.
    val shift = remember { Animatable(1f) }
    // Channel-carrying latches: set while a pager drives the row.
    val setCarried = remember { mutableStateOf(false) }
    val exerciseCarried = remember { mutableStateOf(false) }
    // Last seen position, used to classify the next change.
    val placeStation = remember { mutableIntStateOf(model.station) }
    // The ride-change effect compares new keys against these two values before overwriting them,
    // so they always hold the previous position during classification.
    val placeIndex = remember { mutableIntStateOf(model.index) }

    // Track each channel's `follow` edge: the latch sets when following starts (for the set
    // pager only on the model's scope) and clears once the pager rests on the model's page.
    LaunchedEffect(Unit) {
        // drop(1) skips the initial value, so only real follow edges count. On release, the latch
        // clears only if the page rounds to the model's index; otherwise it waits for the
        // ride-change effect to drop it.
        snapshotFlow { set.follow }.drop(1).collect { followed ->
            val m = modelState.value
            if (followed) {
                // A set pager of another scope never latches this row.
                if (set.scope == m.setScope) setCarried.value = true
            } else if (set.page.roundToInt() == m.index) {
                setCarried.value = false
            }
        }
    }
    LaunchedEffect(Unit) {
        // The exercise latch has no scope check; any exercise follow start carries the row.
        snapshotFlow { exercise.follow }.drop(1).collect { followed ->
            if (followed) exerciseCarried.value = true
            else if (exercise.page.roundToInt() == modelState.value.exerciseIndex) {
                exerciseCarried.value = false
            }
        }
    }

    // Ride changes: pin the face move (skipped when carried or with reduced motion — the face
    // just lands) and align the latches to the new position. Keyed on (station, index, face).
    LaunchedEffect(Unit) {
        // distinctUntilChanged with drop(1) ignores the seeded position and repeats. collectLatest
        // cancels a running spring when a newer change arrives.
        snapshotFlow {
            val m = modelState.value
            PlaceKey(m.station, m.index, m.face)
        }
            .distinctUntilChanged()
            .drop(1)
            .collectLatest { key ->
                val carried = setCarried.value || exerciseCarried.value
                // capture the outgoing position BEFORE the trackers move
                val out = FocusWordsMath.side(
                    placeStation.intValue, placeIndex.intValue, key.station, key.index
                )
                // positions-changed classification happens BEFORE the trackers move
                val stationChanged = key.station != placeStation.intValue
                val positionChanged = stationChanged || key.index != placeIndex.intValue
                // The carried flag was read above, before these latch updates, so a change a pager
                // just delivered still lands without animation even if this pass drops its latch.
                placeStation.intValue = key.station
                placeIndex.intValue = key.index
                // drop a stale set latch once the position moved; skipped for gesture-driven changes
                if (positionChanged && !set.touching) setCarried.value = false
                // station changed: drop a stale exercise latch unless the exercise pager is touched
                if (stationChanged && !exercise.touching) exerciseCarried.value = false
                // If the pin already targets this face, only the trackers and latches were
                // updated. For example, an index change that keeps the same face stops here.
                if (pin.value.to == key.face) return@collectLatest
                if (carried || themeState.value.reduceMotion) {
                    // from and to are both the new face and shift is 1, so the layer sits at its
                    // resting offset at once.
                    pin.value = FocusFacePin(key.face, key.face, out)
                    shift.snapTo(1f)
                } else {
                    // The move starts from the previous target. snapTo(0) restarts progress, and a
                    // damping ratio of 1 springs to 1 without overshoot.
                    pin.value = FocusFacePin(pin.value.to, key.face, out)
                    shift.snapTo(0f)
                    shift.animateTo(1f, spring(dampingRatio = 1.0f, stiffness = 247f))
                }
            }
    }

    // Offset forced by a carrying pager, or null when the face pin drives the layer.
    fun override(face: FocusFace): Double? {
        // The exercise latch takes priority: the model's face gets 0.0 and every other face 1.0,
        // regardless of the set pager.
        if (exerciseCarried.value) return if (face == model.face) 0.0 else 1.0
        if (setCarried.value && set.scope == model.setScope) {
            // The scope is rechecked here because the set channel may have switched scope while
            // the latch stayed set.
            return FocusWordsMath.shiftAt(model.worn(face), set.page)
        }
        return null
    }

    // Travel of the live word while the exercise pager carries it towards a different neighbour word.
    fun liveTravel(): Double {
        if (!exerciseCarried.value) return 0.0
        // Example: exerciseIndex 3 and page 2.4 give travel 0.6, so the neighbour at index 2 is
        // checked. The live word moves only if that neighbour exists and shows a different word;
        // otherwise it returns 0.
        val travel = model.exerciseIndex - exercise.page
        if (travel == 0.0) return 0.0
        val towards = if (travel > 0.0) model.exerciseIndex - 1 else model.exerciseIndex + 1
        val neighbour = model.neighbours.firstOrNull { it.index == towards } ?: return 0.0
        if (neighbour.word == model.live) return 0.0
        return travel
    }

    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        // clearAndSetSemantics with an empty block hides the stacked duplicate words from
        // accessibility services.
        BoxWithConstraints(Modifier.fillMaxSize().clearAndSetSemantics {}) {
            // Width in dp, passed to place so offsets scale with the row's width.
            val width = maxWidth.value.toDouble()
            Box(Modifier.fillMaxSize()) {
                for (face in FocusFace.entries) {
                    // The lambda reads pin, shift and the latches as state inside graphicsLayer,
                    // so each frame only redraws the layer instead of recomposing.
                    Layer(model, theme, model.word(face), remember(model, set, face, shift, width, exercise) {
                        {
                            // override takes precedence; null falls back to the face pin and the
                            // current shift progress.
                            val pinned = override(face)
                                ?: FocusWordsMath.pinnedShift(pin.value, face, shift.value.toDouble())
                            FocusWordsMath.place(pinned, width, liveTravel())
                        }
                    })
                }
                for (neighbour in model.neighbours) {
                    Layer(model, theme, neighbour.word, remember(neighbour, exercise, model, width) {
                        {
                            // Example: neighbour index 4 with page 3.3 gives travel 0.7 and the
                            // layer is shown; at page 2.9 travel is 1.1, so it returns null and
                            // stays hidden.
                            val travel = neighbour.index - exercise.page
                            if (neighbour.word != model.live && exerciseCarried.value && abs(travel) < 1.0) {
                                FocusWordsMath.place(0.0, width, travel)
                            } else null
                        }
                    })
                }
            }
        }
    }
}

/** One full-size layer: hidden while [offset] is null, otherwise shifted by it (in dp). */
@Composable
private fun Layer(model: FocusWordsModel, theme: FocusTheme, word: String, offset: () -> Double?) {
    Box(
        Modifier.fillMaxSize().graphicsLayer {
            // Evaluated on every draw; a null offset keeps the layer laid out but fully
            // transparent.
            val d = offset()
            alpha = if (d == null) 0f else 1f
            // Converts the dp offset to pixels: 10 dp at density 2.75 gives 27.5 px.
            translationX = ((d ?: 0.0) * density).toFloat()
        },
        contentAlignment = Alignment.Center,
    ) {
        Words(word, model, theme)
    }
}

/* ---------------- Words ---------------- */

/** One word as a right-to-left flat row; the primary pill gets bold text and the check tick. */
@Composable
private fun Words(word: String, model: FocusWordsModel, theme: FocusTheme) {
    // Only the exact string "primary" selects the bold call-to-action styling; any other pill
    // value renders as body text.
    val primary = model.pill == "primary"
    // The enclosing layers force Ltr; the word row itself lays out right-to-left.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.padding(horizontal = if (primary) 20.dp else 12.dp),
        ) {
            FocusText(
                word,
                theme,
                role = if (primary) "button-cta" else "body",
                weight = if (primary) FocusWeight.Bold else FocusWeight.SemiBold,
                color = if (primary) theme.ground else theme.ink,
                scale = model.minScale,
            )
            // Placed after the text, so in the right-to-left row the tick sits to the word's left.
            if (primary) Tick(theme)
        }
    }
}

/** Check tick drawn on a 256-unit grid, 19dp, painted in the ground colour. */
@Composable
private fun Tick(theme: FocusTheme) {
    Canvas(Modifier.size(19.dp)) {
        // s maps the 256-unit grid onto the canvas width. The stroke is 24 grid units, about
        // 1.78dp at 19dp.
        val s = size.width / 256f
        val path = Path().apply {
            moveTo(40 * s, 144 * s)
            lineTo(96 * s, 200 * s)
            lineTo(224 * s, 72 * s)
        }
        drawPath(
            path = path,
            color = theme.ground,
            style = Stroke(19.dp.toPx() * 24 / 256, cap = StrokeCap.Round, join = StrokeJoin.Round),
        )
    }
}
