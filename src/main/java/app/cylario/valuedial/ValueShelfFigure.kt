/*
 * Draws the shelf's copy of the numeric readout, plus a bare tap target, both using the same
 * figureLift handler with their semantics cleared. ShelfFigure formats the digits and animates its
 * own alpha and a fraction fade. It then scales the row to the width it is given. Alpha and scale
 * are applied as graphics layers, so hiding or shrinking the figure never changes its layout size.
 */
package app.cylario.valuedial

import androidx.compose.animation.core.EaseOut
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.clearAndSetSemantics

/**
 * The shelf's figure. It is the same readout as the dial's figure, a projection of
 * (value, fractionDigits, unit). A tap on the figure lifts the sheet.
 */
@Composable
fun ShelfFigure(
    value: Double,
    fractionDigits: Int,
    unit: String,
    size: Float,
    hidden: Boolean,
    onLift: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = rememberDialColors()
    val measure = rememberDialMeasure()
    val reduce = rememberReduceMotion()
    val digits = DialField.digits(value, fractionDigits, false)
    // `hidden` drives the figure's own alpha. Hiding is instant. Showing again fades in
    // after a short delay, unless motion is reduced.
    val alpha by animateFloatAsState(
        targetValue = if (hidden) 0f else 1f,
        animationSpec = if (!hidden && !reduce) tween(RulerStyle.HANDOFF_MS, delayMillis = RulerStyle.HANDOFF_AT_MS, easing = EaseOut) else snap(),
        label = "shelf-figure-alpha",
    )
    // Fades the fraction part in or out as the digits gain or lose a fraction.
    val fraction by animateFloatAsState(
        targetValue = if (digits.showsFraction) 1f else 0f,
        animationSpec = if (reduce) snap() else tween(450),
        label = "shelf-figure-fraction",
    )
    // The tap handler sits on the outer box, so a hidden figure at alpha 0 still receives taps.
    val liftable = modifier.figureLift(onLift)

    BoxWithConstraints(
        modifier = liftable.graphicsLayer { this.alpha = alpha }.clearAndSetSemantics {},
        contentAlignment = Alignment.Center,
    ) {
        // maxWidth from BoxWithConstraints lets fit pick one uniform scale for the whole row.
        val scale = measure.fit(digits, unit, size, maxWidth.value)
        // With unbounded = true the row measures at its natural width, even beyond maxWidth, and
        // the scale layer shrinks it around the center.
        Box(modifier = Modifier.wrapContentSize(Alignment.Center, unbounded = true).graphicsLayer { scaleX = scale; scaleY = scale }) {
            // The fraction fade is passed twice, and row animation runs only while the figure is
            // shown and motion is not reduced.
            DialFigureRow(
                digits, value, unit, size, colors, measure, 0f, fraction, fraction, !hidden && !reduce
            )
        }
    }
}

/**
 * Just the act-on-the-number zone: an empty box that lifts the sheet when tapped.
 * Shares [figureLift] with [ShelfFigure]; draws nothing.
 */
@Composable
fun ShelfLift(onLift: () -> Unit, modifier: Modifier = Modifier) {
    // The figure's tap handling is reused here, with no digits and no accessibility node.
    Box(modifier.figureLift(onLift).clearAndSetSemantics {})
}
