/*
 * Renders a rounded glass button whose fill, border and shadow follow an optional tint, with a
 * glow that tracks the finger. One pointer-gesture loop sets the pressing flag, which drives the
 * whole-button sink, and feeds two Animatables (glow position and glow strength) that drawGlow
 * reads. On the first down the glow snaps to the touch and fades in, each move retargets a spring
 * toward the finger, and on release the glow fades out before onPressChange(false) and then,
 * for a release over the button, onActivate run. Animations are launched on a composition-scoped
 * coroutine so the gesture loop keeps reading events instead of waiting on them.
 */
package app.cylario.glassdrag

import android.view.View
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/**
 * The glow appears quickly on press; at 160 ms against 420 ms, the fade-out takes about 2.6 times
 * as long.
 */
private const val FADE_IN_MS = 160

private const val FADE_OUT_MS = 420

// The glow position follows the finger through a slightly underdamped spring, and the
// whole-button sink is a critically damped spring (dampingRatio 1.0) that settles on
// the pressed scale.
private const val FOLLOW_DAMPING = 0.876f
private const val FOLLOW_STIFFNESS = 220f

private const val SINK_STIFFNESS = 987f

/**
 * Converts through the packed ARGB int, and a null platform colour stays null so callers can tell
 * "no tint" apart from a transparent one.
 */
private fun android.graphics.Color?.compose(): Color? =
    if (this != null) Color(toArgb()) else null

/**
 * The glass button shell with the touch-directional glow painted clipped to it.
 */
@Composable
fun GlassGlowButton(
    props: GlassGlowButtonProps,
    onActivate: () -> Unit,
    onPressChange: (Boolean) -> Unit,
    children: @Composable () -> Unit,
) {
    // One shape is shared by the clip and the border, so both outline the same rounded rectangle.
    val shape = RoundedCornerShape(props.cornerRadius.dp)
    val scope = rememberCoroutineScope()
    val view: View = LocalView.current
    // The gesture coroutine is keyed to Unit for its whole life, so callbacks must be
    // read through rememberUpdatedState to avoid closing over the first composition's.
    val currentOnActivate by rememberUpdatedState(onActivate)
    val currentOnPressChange by rememberUpdatedState(onPressChange)

    var pressing by remember { mutableStateOf(false) }
    // Holds the glow centre in the button's own pixel coordinates, as reported by pointer
    // positions.
    val localPoint = remember { Animatable(Offset.Zero, Offset.VectorConverter) }
    // Glow intensity runs from 0 (hidden) to 1 (full), only ever animated between those two
    // targets.
    val glowStrength = remember { Animatable(0f) }

    // Whole-button sink toward pressScale while pressed (container shadow included).
    val scale by animateFloatAsState(
        targetValue = if (pressing) props.pressScale.toFloat() else 1f,
        animationSpec = spring(dampingRatio = 1f, stiffness = SINK_STIFFNESS),
        label = "glass-glow-sink",
    )

    // With no tint, the fill is transparent, the border is gray and the shadow is black.
    val tint = props.tint.compose()
    // The duration is given in seconds, so 0.25 becomes 250 ms.
    val tintAnimated by animateColorAsState(
        targetValue = tint ?: Color.Transparent,
        animationSpec = tween(durationMillis = (props.tintAnimationDuration * 1000).toInt()),
        label = "glass-glow-tint",
    )

    // Opacity is clamped, so 1.5 gives full alpha and -0.2 gives none.
    val shadowColor = (tint ?: Color.Black).copy(
        alpha = props.shadowOpacity.toFloat().coerceIn(0f, 1f),
    )

    Box(
        modifier = Modifier
            .fillMaxSize()
            .graphicsLayer {
                scaleX = scale
                scaleY = scale
                // Leaving the layer unclipped lets the shadow painted behind it reach outside the
                // button bounds.
                clip = false
            }
            .drawBehind {
                // Sits before clip(shape) in the chain, so the rounded clip does not cut the
                // shadow off.
                drawShadow(
                    tintAnimated,
                    shadowColor,
                    props.cornerRadius.dp.toPx(),
                    props.shadowRadius.dp.toPx(),
                    props.shadowOffsetY.dp.toPx(),
                )
            }
            .clip(shape)
            .background(tintAnimated) // transparent when no tint is set
            .border(
                width = 1.dp,
                color = if (tint != null) {
                    Color.White.copy(alpha = 0.14f)
                } else {
                    Color.Gray.copy(alpha = 0.35f)
                },
                shape = shape,
            )
            // Presses on the first down and activates on release.
            .pointerInput(Unit) {
                awaitEachGesture {
                    // requireUnconsumed = false still starts a press when a child has already
                    // consumed the down event.
                    val down = awaitFirstDown(requireUnconsumed = false)
                    // Keep parent containers from intercepting the gesture while pressed.
                    view.parent?.requestDisallowInterceptTouchEvent(true)
                    // Flipping this retargets the sink animation toward pressScale.
                    pressing = true
                    currentOnPressChange(true)
                    scope.launch {
                        // Snapping first keeps the fade-in from sliding the glow over from the
                        // previous position.
                        localPoint.snapTo(down.position)
                        glowStrength.animateTo(
                            1f,
                            tween(durationMillis = FADE_IN_MS, easing = LinearOutSlowInEasing),
                        )
                    }
                    // Where the finger was last, so a release off the button does not activate.
                    var at = down.position
                    while (true) {
                        // Only the first pointer is followed, and extra fingers are ignored.
                        val change = awaitPointerEvent().changes.first()
                        at = change.position
                        // The gesture ends when that first pointer lifts.
                        if (!change.pressed) {
                            break
                        }
                        // Events with no movement launch no animation, so a finger held still does
                        // not restart the spring.
                        if (change.positionChange() != Offset.Zero) {
                            // Follow every move through a retargeted spring; a new
                            // target inherits the running velocity.
                            scope.launch {
                                localPoint.animateTo(
                                    change.position,
                                    spring(
                                        dampingRatio = FOLLOW_DAMPING,
                                        stiffness = FOLLOW_STIFFNESS,
                                    ),
                                )
                            }
                        }
                    }
                    // Returning the flag lets the sink spring settle back to scale 1.
                    pressing = false
                    currentOnPressChange(false)
                    scope.launch {
                        glowStrength.animateTo(
                            0f,
                            tween(durationMillis = FADE_OUT_MS, easing = LinearOutSlowInEasing),
                        )
                    }
                    // Activation fires after the press state has been cleared, for a release over
                    // the button.
                    if (at.x in 0f..size.width.toFloat() && at.y in 0f..size.height.toFloat()) {
                        currentOnActivate()
                    }
                }
            }
            .drawGlow(props, localPoint, glowStrength),
        contentAlignment = Alignment.TopStart,
    ) {
        // Children are laid out from the top-start corner inside the scaled, clipped box.
        children()
    }
}
