/*
 * Draws a horizontal value rail whose ticks slide under a fixed central pin. marks() picks the
 * tick values within reach of the target, and DialRuler places each one relative to the live
 * centre through centredAt. fadeBrush masks both ends of the rail. All positions are in dp, and
 * field.pxPerStep / field.step converts value units to dp. Each tick and the pin scale between
 * CLOSED_SCALE and 1 through rememberUnfurl, which staggers the motion by each mark's distance
 * from the target, so the rail ripples outwards when opening and folds inwards when closing.
 */
package app.cylario.valuedial

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.layout
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * A horizontal rail of ticks that move under a fixed pin, with labels on the
 * major ticks.
 */
@Composable
internal fun DialRuler(
    target: Double,
    centre: () -> Double,
    field: DialField,
    tick: Double,
    major: Double,
    open: Boolean,
    reduceMotion: Boolean,
    colors: DialColors,
    faces: DialFaces,
    label: (Double) -> String,
    modifier: Modifier = Modifier,
) {
    BoxWithConstraints(
        modifier = modifier
            // Fade both ends to nothing rather than cutting.
            .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
            .drawWithContent {
                drawContent()
                // DstIn keeps the drawn ticks only where the brush is opaque, and the offscreen
                // layer applied before it confines that blend to this rail's own pixels.
                drawRect(brush = fadeBrush(size.width / density), blendMode = BlendMode.DstIn)
            },
    ) {
        val width = maxWidth.value
        val box = maxHeight.value
        val mid = width / 2f
        // Vertical centre line of the ticks, a little above the middle.
        val axis = box / 2f - Dial.MARK_LIFT
        // Reach is how far either side of the pin marks are kept: half the width less 24 dp,
        // capped at 190 dp. A 300 dp rail gives 126 dp, and one 48 dp or narrower gives 0, so no
        // marks at all.
        val reach = max(0f, min(Dial.REACH, mid - Dial.EDGE_ROOM))
        // Multiplying a value difference by this gives its distance in dp.
        val scale = field.pxPerStep / field.step

        // The live centre is not a key, so scrolling alone never rebuilds the list; reach follows
        // from width, which is a key.
        val marks = remember(target, width, tick, major, field.minValue, scale) {
            marks(target, reach, tick, major, field.minValue, scale)
        }

        val labelStyle = TextStyle(
            color = colors.figure.copy(alpha = Dial.LABEL_INK),
            fontSize = 11.5f.sp,
            fontFamily = faces.unitFamily,
            fontFeatureSettings = "tnum",
        )

        for (mark in marks) {
            // Keying by value lets a mark that stays in the list keep its own animation state
            // while others enter or leave.
            key(mark.value) {
                val s = rememberUnfurl(open, mark.distance, reduceMotion, MARK_STIFFNESS)
                // centre() is called only inside centredAt's layout block, so the ticks follow the
                // live value at placement time.
                val offset = { mid + ((mark.value - centre()) * scale).toFloat() }

                Box(
                    modifier = Modifier
                        .centredAt(offset, axis)
                        .size(width = Dial.MARK_WIDTH.dp, height = (if (mark.isMajor) Dial.MAJOR_HEIGHT else Dial.MINOR_HEIGHT).dp)
                        .graphicsLayer { scaleX = s.value; scaleY = s.value }
                        .background(
                            colors.figure.copy(alpha = if (mark.isMajor) Dial.MAJOR_INK else Dial.MINOR_INK),
                            RoundedCornerShape(50),
                        ),
                )

                if (mark.isMajor) {
                    BasicText(
                        text = label(mark.value),
                        modifier = Modifier
                            .centredAt(offset, axis + Dial.LABEL_DROP)
                            .graphicsLayer { alpha = ((s.value - CLOSED_SCALE) / (1f - CLOSED_SCALE)).coerceIn(0f, 1f) },
                        style = labelStyle,
                    )
                }
            }
        }

        // The pin: a large ghost behind a sharp bar, fixed at the middle.
        // Distance 0 with no delay means the pin starts unfolding at once, ahead of the ticks.
        val pinScale = rememberUnfurl(open, 0f, reduceMotion, PIN_STIFFNESS, delayed = false)
        Box(
            modifier = Modifier
                .centredAt({ mid }, axis)
                .size(width = 15f.dp, height = 42f.dp)
                .graphicsLayer { scaleX = pinScale.value; scaleY = pinScale.value }
                .background(colors.brand.copy(alpha = if (colors.dark) Dial.HALO_DARK else Dial.HALO_LIGHT), RoundedCornerShape(50)),
        )
        Box(
            modifier = Modifier
                .centredAt({ mid }, axis)
                .size(width = Dial.PIN_WIDTH.dp, height = Dial.PIN_HEIGHT.dp)
                .graphicsLayer { scaleX = pinScale.value; scaleY = pinScale.value }
                .background(colors.brand, RoundedCornerShape(50)),
        )
    }
}

// Marks are laid out around the target value, not the live centre, so the
// list only changes when the target or the geometry does. Each mark's distance
// is its offset from the target as a fraction of the reach.
private fun marks(
    target: Double,
    reach: Float,
    tick: Double,
    major: Double,
    minValue: Double,
    scale: Double,
): List<DialMark> {
    if (reach <= 0f) return emptyList()
    // Index of the tick nearest the target, with halves rounding up: a target of 12.3 with a tick
    // of 1 gives floor(12.8) = 12.
    val anchor = floor(target / tick + 0.5)
    // Ticks that can fit within reach, plus one spare: reach 190, tick 1 and scale 10 give
    // ceil(19) + 1 = 20, so indices run from -20 to 20.
    val span = ceil(reach / (tick * scale)).toInt() + 1

    return (-span..span).mapNotNull { index ->
        val value = (anchor + index) * tick
        if (value < minValue) return@mapNotNull null
        val offset = abs((value - target) * scale).toFloat()
        if (offset > reach) return@mapNotNull null
        // Tick multiples round through floating point, so test the distance to the nearest
        // major multiple against a tolerance rather than the remainder itself.
        DialMark(value, abs(value - Math.round(value / major) * major) < 0.0001, offset / reach)
    }
}

private fun fadeBrush(width: Float): Brush {
    // The fade is about 24 dp at each end, but never more than 30% of the width: a width of 300
    // gives stops at 0.08, 0.24, 0.76 and 0.92.
    val soft = if (width > 0f) min(24f / width, 0.30f) else 0f
    val near = 0.16f
    val end = 1f - soft
    return Brush.horizontalGradient(
        soft to Color.Transparent,
        (soft + near) to Color.Black,
        (end - near) to Color.Black,
        end to Color.Transparent,
    )
}

/**
 * Measures the child unconstrained but reports a zero size, so the child takes no room and is
 * centred on (x, y) dp from this node's origin.
 */
private fun Modifier.centredAt(x: () -> Float, y: Float): Modifier = layout { measurable, _ ->
    val placeable = measurable.measure(Constraints())
    layout(0, 0) {
        placeable.place(
            x = (x().dp.toPx() - placeable.width / 2f).roundToInt(),
            y = (y.dp.toPx() - placeable.height / 2f).roundToInt(),
        )
    }
}

@Composable
private fun rememberUnfurl(
    open: Boolean,
    distance: Float,
    reduceMotion: Boolean,
    stiffness: Float,
    delayed: Boolean = true,
): Animatable<Float, AnimationVector1D> {
    // Starts at the end state for the current open flag, so nothing animates on first composition.
    val scale = remember { Animatable(if (open) 1f else CLOSED_SCALE) }
    // Lets a running effect read the latest distance without restarting when it changes.
    val away by rememberUpdatedState(distance)
    // A change of open or reduceMotion cancels any running animation and starts again from the
    // current scale.
    LaunchedEffect(open, reduceMotion) {
        val target = if (open) 1f else CLOSED_SCALE
        if (reduceMotion) {
            scale.snapTo(target)
        } else {
            if (delayed) {
                // Opening waits distance × 280 ms and closing waits (1 − distance) × 280 ms. A
                // mark at 0.25 opens after 70 ms and closes after 210 ms.
                delay(((if (open) away else 1f - away) * RIPPLE_MS).toLong())
            }
            scale.animateTo(target, spring(if (delayed) 0.72f else 0.70f, stiffness))
        }
    }
    return scale
}

/**
 * Kept above zero, and below 1, which the label alpha formula divides by.
 */
private const val CLOSED_SCALE = 0.02f
private const val RIPPLE_MS = 280
private const val MARK_STIFFNESS = 341f
private const val PIN_STIFFNESS = 439f
