/*
 * Composes a bottom-sheet value picker: a tappable band, a row with two steppers around the value
 * figure, and a draggable dial track beneath. One RulerState is remembered for the composable's
 * life and receives the latest props, reduce-motion flag and callbacks on every recomposition,
 * while its haptic events are mapped to View haptic constants. Toggling props.open drives the
 * flight and dress Animatables plus four alpha animations, whose timings depend on reduceMotion
 * and whether the figure flies from the shelf. Two helpers supply the stepper bloom progress and a
 * spring-smoothed copy of the shown value for the track.
 */
package app.cylario.valuedial

import android.view.HapticFeedbackConstants
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.EaseIn
import androidx.compose.animation.core.EaseOut
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.dismiss
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Easing shared by the close flight, the track fade-in and the track rise, so those motions
 * decelerate with the same curve.
 */
private val SETTLE = CubicBezierEasing(0.32f, 0.72f, 0.0f, 1.0f)

/**
 * The ruler band: a floating bottom sheet with a row of [RulerStepper]s flanking the value figure
 * (see [RulerFlight]), above a measuring track that is dragged to scroll the dial. Built on the shared
 * [DialRuler] + [RulerStyle] tokens.
 */
@Composable
fun ValueRulerContent(
    props: ValueRulerProps,
    onCommit: (Double) -> Unit,
    onDismiss: () -> Unit,
) {
    val c = rememberDialColors()
    val measure = rememberDialMeasure()
    val reduceMotion = rememberReduceMotion()
    val density = LocalDensity.current.density
    val view = LocalView.current
    val scope = rememberCoroutineScope()

    // Created only once, so the haptic lambda keeps the View from the first composition;
    // RulerHaptic.Open, Grab and Tick become context-click, keyboard-tap and clock-tick feedback.
    val sm = remember {
        RulerState(scope) { h ->
            view.performHapticFeedback(
                when (h) {
                    RulerHaptic.Open -> HapticFeedbackConstants.CONTEXT_CLICK
                    RulerHaptic.Grab -> HapticFeedbackConstants.KEYBOARD_TAP
                    RulerHaptic.Tick -> HapticFeedbackConstants.CLOCK_TICK
                },
            )
        }
    }
    // Reassigned on every recomposition so the remembered state always acts on the current props
    // and callbacks rather than those captured when it was created.
    sm.props = props
    sm.reduceMotion = reduceMotion
    sm.onCommit = onCommit
    sm.onDismiss = onDismiss

    // Stays Rect.Zero until the first layout pass, so the first RulerFlight.of call sees an empty
    // trigger rectangle.
    var triggerRect by remember { mutableStateOf(Rect.Zero) }

    // Figure flight progress: 0 when parked in the band, 1 at the trigger; animated on each open toggle.
    val flight = remember { Animatable(if (props.open) 0f else 1f) }
    // Progress of the figure's "dressing" from the trigger (0) to open inside the card (1).
    val dress = remember { Animatable(if (props.open) 1f else 0f) }
    // Starts true when mounted closed, matching flight at 1 and dress at 0.
    var figureAway by remember { mutableStateOf(!props.open) }

    // A plain array rather than Compose state, so flipping the flag survives recomposition without
    // scheduling another one.
    val started = remember { BooleanArray(1) }
    // Also runs once on first composition, then again whenever props.committed changes.
    LaunchedEffect(props.committed) { sm.echoed() }
    // Keyed on sm, which never changes, so both jobs start once and are cancelled only when this
    // composable leaves composition.
    LaunchedEffect(sm) { launch { rulerDragJob(sm) }; launch { rulerReleaseJob(sm) } }

    // The dress job runs as a child coroutine in parallel with the flight animation in the effect
    // body; if open flips again mid-flight, the whole effect is cancelled, and the new run
    // animates both from their current values.
    LaunchedEffect(props.open) {
        if (!started[0]) { started[0] = true; return@LaunchedEffect }    // no open animation on first mount
        if (props.open) {
            sm.opened()
            figureAway = false
            launch { dressJobOpen(reduceMotion, dress) }
            // Positional spring arguments are dampingRatio 0.84 and stiffness 224.
            if (reduceMotion) flight.snapTo(0f)
            else flight.animateTo(0f, spring(0.84f, 224f))
        } else {
            sm.settle()
            figureAway = true
            launch { dressJobClose(reduceMotion, dress) }
            if (reduceMotion) flight.snapTo(1f)
            else flight.animateTo(1f, tween(RulerStyle.RETURN_MS, easing = SETTLE))
        }
    }

    val open = props.open
    val value = sm.shownValue
    // Recomputed on each recomposition from props, the measured trigger rectangle, the measure
    // tokens and the shown value.
    val figureFlight = RulerFlight.of(props, triggerRect, measure, value)
    // The figure only flies from the shelf when motion isn't reduced.
    val create = figureFlight.fromShelf && !reduceMotion

    // ---- Component alphas ----
    // Band: 0.24s (0.15s reduced) open / 0.26s close, ease-out.
    val bandAlpha by animateFloatAsState(
        targetValue = if (open) 1f else 0f,
        animationSpec = tween(
            if (open) (if (reduceMotion) RulerStyle.REDUCED_FADE_MS else 240) else RulerStyle.BAND_EXIT_MS,
            easing = EaseOut,
        ),
        label = "band",
    )
    // Figure: snaps in on open after a flight, else 0.20s (0.15s reduced); on close 0.10s after a 0.33s
    // delay when it flies back, else 0.15s.
    val figureAlpha by animateFloatAsState(
        targetValue = if (open) 1f else 0f,
        animationSpec = when {
            // Branch order matters: an open with a flight snaps to 1 at once. A close with a
            // flight waits 330ms, so the figure stays visible for almost all of the 340ms flight
            // back and is gone by 430ms.
            open && create -> snap()
            open -> tween(if (reduceMotion) RulerStyle.REDUCED_FADE_MS else 200, easing = EaseOut)
            create -> tween(RulerStyle.HANDOFF_MS, delayMillis = 330, easing = EaseOut)
            else -> tween(RulerStyle.EXIT_MS, easing = EaseIn)
        },
        label = "figure",
    )
    // Track: fades in over 0.36s after a 0.11s delay with the settle curve; 0.15s otherwise.
    val trackAlpha by animateFloatAsState(
        targetValue = if (open) 1f else 0f,
        animationSpec = if (open && !reduceMotion) tween(360, delayMillis = 110, easing = SETTLE)
            else tween(150, easing = if (open) EaseOut else EaseIn),
        label = "track",
    )
    // Rise: the track slides up 12dp as it opens; on close it drops after the fade.
    val riseAlpha by animateFloatAsState(
        targetValue = if (open) 1f else 0f,
        animationSpec = when {
            // Uses the same duration, delay and easing as the track fade, so the 12dp slide and
            // the fade finish together; at rise 0.5 and density 3 the track sits 18px low.
            open && !reduceMotion -> tween(360, delayMillis = 110, easing = SETTLE)
            open -> snap()   // reduceMotion: track appears together with the band, without delay
            else -> tween(0, delayMillis = 150) // on close: transparent first, then the drop
        },
        label = "rise",
    )

    val bloom = rememberBloom(open, reduceMotion)
    // Reading sm.dragging here makes the glide switch spring stiffness as soon as a drag starts or
    // ends.
    val shownAnim = rememberGlide(value, sm.dragging, reduceMotion)

    Box(
        modifier = Modifier
            .fillMaxSize()
            .onGloballyPositioned { co ->            // trigger rect in dp
                val p = co.positionInWindow()
                // positionInWindow and size are in pixels, so dividing by density gives dp; for
                // example x = 300px at density 2.5 becomes left = 120dp.
                triggerRect = Rect(
                    left = p.x / density,
                    top = p.y / density,
                    right = (p.x + co.size.width) / density,
                    bottom = (p.y + co.size.height) / density,
                )
            }
            .then(
                if (open) Modifier.semantics(mergeDescendants = false) {
                    // While the band is up, advertise an accessibility Dismiss action that closes it.
                    dismiss { sm.dismiss(); true }
                } else Modifier.clearAndSetSemantics { },
            ),
    ) {
        // The floating sheet behind the controls; tapping it dismisses while open.
        RulerBand(colors = c, bottomOffset = props.trackBottom.toFloat(), bandAlpha = bandAlpha, onTap = if (open) ({ sm.dismiss() }) else null)

        // Aligned to the bottom of the full-screen Box, so the stepper row and track stack upward
        // from trackBottom.
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(bottom = props.trackBottom.dp)   // rests above trackBottom
                .padding(horizontal = 12.dp),
            verticalArrangement = Arrangement.spacedBy(RulerStyle.STACK_GAP.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Steppers flanking the figure.
            Row(
                modifier = Modifier
                    .widthIn(max = 354.dp)
                    .height(RulerStyle.ROW_HEIGHT.dp),
                horizontalArrangement = Arrangement.spacedBy(RulerStyle.ROW_SPACING.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The leading Boolean is false for the decrease stepper and true for the increase
                // one, matching the labels passed beside it.
                RulerStepper(false, props.decreaseLabel, sm, c, open, bloom, reduceMotion, sm.spent(-1.0))
                // weight with fill = false lets the figure take no more than its own width of the
                // space the steppers leave.
                Box(modifier = Modifier.weight(1f, fill = false)) {
                    // Reading flight.value and dress.value here recomposes this row on every
                    // animation frame.
                    RulerFigure(sm, c, measure, figureFlight, flight.value, dress.value, figureAway, figureAlpha, open, reduceMotion, density)
                }
                RulerStepper(true, props.increaseLabel, sm, c, open, bloom, reduceMotion, sm.spent(1.0))
            }

            // Measuring track: the scrolling dial below the stepper row, dragged to change the value.
            val trackShape = RoundedCornerShape(50)
            // Gets the settled shownValue plus a lambda that reads the glide lazily; drag input is
            // attached only while open, and the track's own semantics are cleared because the
            // Dismiss action lives on the outer Box.
            DialRuler(
                target = value, centre = { shownAnim.value.toDouble() },
                field = sm.dial, tick = props.tick, major = props.major,
                open = open, reduceMotion = reduceMotion, colors = c, faces = measure.faces,
                label = { v -> sm.dial.display(v, false) },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(RulerStyle.TRACK_HEIGHT.dp)
                    .graphicsLayer { this.alpha = trackAlpha; translationY = (1f - riseAlpha) * 12f * density }
                    .shadow(elevation = 8.dp, shape = trackShape, ambientColor = c.figure.copy(alpha = 0.08f), spotColor = c.figure.copy(alpha = 0.08f))
                    .background(c.card, trackShape)
                    .border(0.5.dp, c.border, trackShape)
                    .then(
                        if (open) Modifier.rulerDrag(sm, density)
                        else Modifier,
                    )
                    .clearAndSetSemantics { },
            )
        }
    }
}

/** The "blooming" of the steppers on open: springs from 0 to 1 after a short delay. */
@Composable
private fun rememberBloom(open: Boolean, reduceMotion: Boolean): Float {
    // Initialised from the first open value, so a band that is mounted already open shows steppers
    // at full bloom with no entrance animation.
    val a = remember { Animatable(if (open) 1f else 0f) }
    LaunchedEffect(open, reduceMotion) {
        when {
            // Checked first, so with reduced motion both directions use a plain 150ms tween with
            // no delay.
            reduceMotion -> a.animateTo(if (open) 1f else 0f, tween(RulerStyle.REDUCED_FADE_MS))
            !open -> a.animateTo(0f, tween(RulerStyle.EXIT_MS, easing = EaseIn))
            else -> { delay(100); a.animateTo(1f, spring(dampingRatio = 0.72f, stiffness = 305f)) }
        }
    }
    // Returns the read value, so the caller recomposes on each bloom frame.
    return a.value
}

/** The value glide: follows the pointer stiffly while dragging, settling slightly softer. */
@Composable
private fun rememberGlide(value: Double, dragging: Boolean, reduceMotion: Boolean): Animatable<Float, AnimationVector1D> {
    val a = remember { Animatable(value.toFloat()) }
    // Each new value, drag change or motion setting restarts animateTo from the current position
    // and velocity, so retargeting mid-glide does not jump.
    LaunchedEffect(value, dragging, reduceMotion) {
        // With reduced motion the glide is skipped and the track shows the exact value at once.
        if (reduceMotion) a.snapTo(value.toFloat())
        else a.animateTo(value.toFloat(), spring(dampingRatio = if (dragging) 0.92f else 0.86f, stiffness = if (dragging) 1542f else 685f))
    }
    // Returns the Animatable itself, so the value is read only where the caller's glide lambda is
    // invoked.
    return a
}
