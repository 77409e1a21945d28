/*
 * Compose parts for a horizontal value ruler: a fading band at the bottom with an optional tap, a
 * raw drag modifier, and round +/- stepper buttons. The drag and the steppers both drive a shared
 * RulerState. A drag sends change on every move and end once on release. A stepper sends stepBy on
 * an accessibility click, or pressStepper on press and releaseStepper once every pointer is up.
 * Stepper glyphs are built as ImageVectors from path strings and cached per sign and color.
 */
package app.cylario.valuedial

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.changedToUp
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

/** Fading band at the bottom of the ruler; an optional tap handler covers the whole area. */
@Composable
internal fun RulerBand(
    colors: DialColors,
    bottomOffset: Float,
    bandAlpha: Float,
    onTap: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    // Remembered without keys, so the ramp is built once; both fractions are fixed offsets scaled
    // by the band height.
    val fadeRamp = remember { BandRamp(RulerStyle.BAND_TOP_FEATHER / RulerStyle.BAND_HEIGHT, RulerStyle.BAND_BOTTOM_FEATHER / RulerStyle.BAND_HEIGHT) }
    // The dark theme uses a lighter base alpha, 0.5 instead of 0.6.
    val fadeColor = colors.ground.copy(alpha = if (colors.dark) RulerStyle.DIM_DARK else RulerStyle.DIM_LIGHT)
    // Keyed on fadeColor, so the gradient is rebuilt only when the ground color or theme changes.
    val fade = remember(fadeColor) {
        Brush.verticalGradient(
            *(0..RulerStyle.BAND_DIM_STOPS).map { i ->
                val f = i / RulerStyle.BAND_DIM_STOPS.toFloat()
                // There are 49 stops at f = 0, 1/48, …, 1, and each stop's alpha is the base alpha
                // times the ramp strength at f. In light theme, the stop at f = 0.5 gets 0.6 ×
                // strength(0.5, 0.1).
                f to fadeColor.copy(alpha = fadeColor.alpha * fadeRamp.strength(f, RulerStyle.BAND_DIM_LAG))
            }.toTypedArray()
        )
    }
    // Keyed on the lambda, so a new handler restarts the detector. With null there is no pointer
    // input at all.
    val tapModifier = onTap?.let { tap -> Modifier.pointerInput(tap) { detectTapGestures { tap() } } } ?: Modifier
    // The tap area is the whole filled box, not only the band.
    Box(modifier = modifier.fillMaxSize().then(tapModifier)) {
        // The band is bottom-aligned and then shifted down by 82 − bottomOffset dp. A bottomOffset
        // of 82 leaves it flush; 0 pushes it 82dp lower.
        Box(
            Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .height(RulerStyle.BAND_HEIGHT.dp)
                .offset(y = (RulerStyle.BAND_FOOT - bottomOffset).dp)
                .graphicsLayer { alpha = bandAlpha }
                .background(fade)
        )
    }
}

/**
 * Raw pointer drag anchored at the first down: feeds the horizontal distance from the anchor, in dp,
 * to the state and ends the drag on release. Changes are consumed only while the state is dragging.
 */
internal fun Modifier.rulerDrag(state: RulerState, density: Float): Modifier = pointerInput(state, density) {
    awaitEachGesture {
        // requireUnconsumed = false lets a drag start even when a child already consumed the down.
        val anchor = awaitFirstDown(requireUnconsumed = false)
        while (true) {
            val event = awaitPointerEvent()
            // If the anchor pointer is missing from an event, the loop exits without calling end.
            val change = event.changes.firstOrNull { it.id == anchor.id } ?: break
            // dx is measured from the first down, not the previous event, and is converted from px
            // to dp; 90px at density 3 gives 30dp.
            val dx = (change.position.x - anchor.position.x) / density
            // Release is checked before change, so the final position reaches only end.
            if (change.changedToUp() || !change.pressed) {
                state.end(dx.toDouble())
                break
            }
            state.change(dx.toDouble())
            // Events stay unconsumed until the state reports dragging, so ancestors still see them
            // before that.
            if (state.dragging) change.consume()
        }
    }
}

/** +/- step button: a click steps once; with [repeat], press/hold drives the state's stepper until release. */
@Composable
internal fun RulerStepper(
    plus: Boolean,
    name: String,
    state: RulerState,
    colors: DialColors,
    repeat: Boolean,
    progress: Float,
    reduceMotion: Boolean,
    dimmed: Boolean,
) {
    val delta = if (plus) 1.0 else -1.0
    val buttonGlyph = remember(plus, colors.figure) { stepperGlyph(plus, colors.figure) }
    Box(
        Modifier
            .size(RulerStyle.STEPPER_SIZE.dp)
            .graphicsLayer {
                // Under reduced motion, the button is full size. Otherwise it grows from 0.6 to 1.0 with
                // progress, so progress 0.5 gives 0.8.
                val scale = if (reduceMotion) 1f else 0.6f + 0.4f * progress
                scaleX = scale
                scaleY = scale
                // Progress is clamped for alpha only. Dimmed and at progress 0.5, alpha is 0.175.
                alpha = progress.coerceIn(0f, 1f) * (if (dimmed) RulerStyle.SPENT_OPACITY else 1f)
            }
            .shadow(6.dp, CircleShape, ambientColor = colors.figure.copy(alpha = 0.08f), spotColor = colors.figure.copy(alpha = 0.08f))
            .background(colors.card, CircleShape)
            .border(0.5.dp, colors.border, CircleShape)
            .semantics(mergeDescendants = true) {
                contentDescription = name
                role = Role.Button
                // Steps once via stepBy whatever repeat is; returning true marks the action
                // handled.
                onClick { state.stepBy(delta); true }
            }
            .then(
                if (repeat) {
                    Modifier.pointerInput(state) {
                        awaitEachGesture {
                            awaitFirstDown(requireUnconsumed = false).consume()
                            state.pressStepper(delta)
                            var event: PointerEvent = awaitPointerEvent(PointerEventPass.Main)
                            while (true) {
                                event.changes.forEach { c -> c.consume() }
                                // Holding continues until the last pressed pointer lifts, so a
                                // second finger keeps the repeat going.
                                if (event.changes.none { c -> c.pressed }) break
                                event = awaitPointerEvent(PointerEventPass.Main)
                            }
                            // Runs once per gesture, after the loop sees no pressed pointer.
                            state.releaseStepper()
                        }
                    }
                } else {
                    // Without repeat there is no pointer handling, so only the semantics onClick
                    // calls stepBy.
                    Modifier
                }
            ),
        contentAlignment = Alignment.Center
    ) {
        // No description is needed, because the box merges descendants and carries name.
        Image(imageVector = buttonGlyph, contentDescription = null, modifier = Modifier.size(22.dp))
    }
}

/** Minus or plus glyph as a single filled path in a 256 viewport. */
private fun stepperGlyph(plus: Boolean, color: Color): ImageVector {
    // Both glyphs share a horizontal bar with rounded ends; the plus adds a vertical arm through
    // the centre.
    val path = if (plus) {
        "M228 128a12 12 0 0 1-12 12h-76v76a12 12 0 0 1-24 0v-76H40a12 12 0 0 1 0-24h76V40a12 12 0 0 1 24 0v76h76a12 12 0 0 1 12 12"
    } else {
        "M228 128a12 12 0 0 1-12 12H40a12 12 0 0 1 0-24h176a12 12 0 0 1 12 12"
    }
    // The 256 viewport is scaled to 22dp, the same size the Image draws it at.
    return ImageVector.Builder(defaultWidth = 22.dp, defaultHeight = 22.dp, viewportWidth = 256f, viewportHeight = 256f)
        .addPath(addPathNodes(path), fill = SolidColor(color))
        .build()
}
