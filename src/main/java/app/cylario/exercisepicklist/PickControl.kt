/*
 * Draws one selection control for a pick list, either a box with a tick or a circle with a dot,
 * and reports taps through onClick. The caller owns the checked state. PickControl only turns
 * radio, checked and disabled into animated fill, border and mark values, which the nested boxes
 * and PickTick read on each frame. Sizes and radii come from PickStyle and colours from
 * PickColors. When instant is true, every animation jumps straight to its target.
 */
package app.cylario.exercisepicklist

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.semantics.toggleableState
import androidx.compose.ui.state.ToggleableState

/**
 * The multi (square/tick) or radio (circle/dot) control. Square corners
 * become fully round in radio mode, and the box only fills with the checked
 * colour in multi mode.
 */
@Composable
fun PickControl(
    radio: Boolean,
    checked: Boolean,
    disabled: Boolean,
    label: String,
    colors: PickColors,
    instant: Boolean,
    onClick: () -> Unit,
) {
    val shape = if (radio) CircleShape else RoundedCornerShape(PickStyle.boxRadius)
    // Both colour animations share this spec: snap jumps straight to the new colour, and otherwise
    // a change blends over 200 ms.
    val motion: AnimationSpec<Color> = if (instant) snap() else tween(200)
    val fill by animateColorAsState(
        if (!radio && checked) colors.checked else colors.card,
        motion, label = "fill",
    )
    // Unlike the fill, the border takes the checked colour in both modes, so a checked radio shows
    // it in its ring as well as its dot.
    val stroke by animateColorAsState(
        if (checked) colors.checked else colors.inputStrong,
        motion, label = "stroke",
    )
    // Progress from 0 to 1 that drives the mark's alpha and scale; the no-bounce spring settles on
    // its target without overshooting it.
    val mark by animateFloatAsState(
        if (checked) 1f else 0f,
        if (instant) snap<Float>()
        else spring(dampingRatio = Spring.DampingRatioNoBouncy, stiffness = 440f),
        label = "mark",
    )

    // Disabled dims the whole control to 45% opacity and turns clicks off, and indication = null
    // means taps show no ripple.
    Box(
        // Full-height touch target around the smaller visual control.
        modifier = Modifier
            .fillMaxHeight()
            .width(PickStyle.controlTarget)
            .alpha(if (disabled) PickStyle.DISABLED_ALPHA else 1f)
            .semantics(mergeDescendants = true) {
                // Descendants are merged, so screen readers get one node carrying this label, the
                // on or off toggle state, and the state text "1" or "0".
                contentDescription = label
                toggleableState = if (checked) ToggleableState.On else ToggleableState.Off
                stateDescription = if (checked) "1" else "0"
            }
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                enabled = !disabled,
                role = if (radio) Role.RadioButton else Role.Checkbox,
                onClick = onClick,
            ),
        contentAlignment = Alignment.Center,
    ) {
        Box(
            modifier = Modifier
                .size(PickStyle.control)
                .background(fill, shape)
                .border(PickStyle.controlBorder, stroke, shape),
            contentAlignment = Alignment.Center,
        ) {
            // At mark 0 the mark is invisible at 60% size, at 0.5 it is half opaque at 80%, and at
            // 1 it is fully shown at full size.
            val markModifier = Modifier
                .alpha(mark)
                .scale(PickStyle.MARK_REST_SCALE + 0.4f * mark)
            // The dot and the tick share markModifier, so whichever one is shown fades and grows
            // in the same way.
            if (radio) {
                Box(
                    modifier = markModifier
                        .size(PickStyle.radioDot)
                        .background(colors.checked, CircleShape),
                )
            } else {
                PickTick(colors, markModifier)
            }
        }
    }
}

// Tick path on a 24×22 viewBox, scaled to fit and centred, round caps and joins.
@Composable
private fun PickTick(colors: PickColors, modifier: Modifier) {
    // For a 48×48 px canvas, s = min(48/24, 48/22 ≈ 2.18) = 2, so dx = 0 and dy = (48 − 44) / 2 =
    // 2, and the viewBox point (5, 12) lands at (10, 26).
    Canvas(
        modifier = modifier.size(PickStyle.tickSize),
        onDraw = {
            val vw = 24f
            val vh = 22f
            val s = minOf(size.width / vw, size.height / vh)
            val dx = (size.width - vw * s) / 2f
            val dy = (size.height - vh * s) / 2f
            fun p(x: Float, y: Float) = Offset(dx + x * s, dy + y * s)
            val path = Path().apply {
                // The three points are the tick's left end, its lower corner and its upper right
                // end, each mapped from viewBox units to pixels through p.
                moveTo(p(5f, 12f).x, p(5f, 12f).y)
                lineTo(p(9.2f, 16.2f).x, p(9.2f, 16.2f).y)
                lineTo(p(19f, 6.5f).x, p(19f, 6.5f).y)
            }
            drawPath(
                path = path,
                color = colors.checkedInk,
                style = Stroke(
                    width = PickStyle.tickStroke.toPx(),
                    cap = StrokeCap.Round,
                    join = StrokeJoin.Round,
                ),
            )
        },
    )
}
