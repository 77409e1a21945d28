/*
 * Renders a tappable bubble that morphs between a small pill and a larger card with a tail, driven
 * by an animated progress value between 0 and 1. Geometry is built from props, then both the layer
 * clip and the drawn shadow, fill and hairline use a QuoteBubbleShape made from that geometry and
 * the current progress. A press briefly scales the whole layer up, and a tap calls onActivate.
 */
package app.cylario.quoteglass

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import kotlin.math.max

private val MORPH_CURVE = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)
private const val MORPH_MS = 600
private const val PRESS_SCALE = 1.04f

/** Minimum surface alpha for every variant except "clear". */
private const val SURFACE_ALPHA = 0.92f
private const val SHADOW_ALPHA = 0.18f
private val SHADOW_RADIUS = 6.dp
private val SHADOW_OFFSET_Y = 2.dp
private val HAIRLINE = 0.5.dp

/**
 * Draws the merged pill → card blob as a [QuoteBubbleShape]
 * and morphs it between the two shapes, shadow + tint included.
 */
@Composable
fun QuoteGlassSurface(props: QuoteGlassProps, onActivate: () -> Unit) {
  // Keyed on props, so any prop change rebuilds the geometry. Example pill top: tailTop 40,
  // tailHeight 20, pillHeight 30 gives 40 + 10 - 15 = 35.
  val geometry = remember(props) {
    QuoteBubbleGeometry(
      reach = props.reach.toFloat(),
      // The pill is centred vertically on the tail.
      from = QuoteBubbleFrame(
        props.pillWidth.toFloat(),
        props.pillHeight.toFloat(),
        props.pillRadius.toFloat(),
        props.tailTop.toFloat() + props.tailHeight.toFloat() / 2f - props.pillHeight.toFloat() / 2f,
      ),
      to = QuoteBubbleFrame(
        props.bodyWidth.toFloat(),
        props.bodyHeight.toFloat(),
        props.cornerRadius.toFloat(),
        0f,
      ),
      tailY = props.tailTop.toFloat(),
      tailWidth = props.tailWidth.toFloat(),
      tailHeight = props.tailHeight.toFloat(),
    )
  }
  // Starting at the current target means the first composition shows the final shape without
  // animating.
  val progress = remember { Animatable(if (props.arrived) 1f else 0f) }
  LaunchedEffect(props.arrived) {
    val target = if (props.arrived) 1f else 0f
    // Skips the tween when progress already sits at the target, for example on first launch.
    if (progress.value != target) {
      progress.animateTo(target, tween(durationMillis = MORPH_MS, easing = MORPH_CURVE))
    }
  }
  var pressed by remember { mutableStateOf(false) }
  // The tap handler below outlives recompositions, so it calls the newest onActivate.
  val activate by rememberUpdatedState(onActivate)
  val pressScale by animateFloatAsState(
    targetValue = if (pressed) PRESS_SCALE else 1f,
    animationSpec = spring(dampingRatio = 0.7f, stiffness = 500f),
    label = "quote-press",
  )
  // Only "clear" uses tintAlpha as given; for instance tintAlpha 0.5 on any other variant becomes
  // max(0.5, 0.92) = 0.92.
  val alpha = if (props.variant == "clear") props.tintAlpha.toFloat()
  else max(props.tintAlpha.toFloat(), SURFACE_ALPHA)
  val surfaceColor = remember(props.tintHex, alpha) { parseTint(props.tintHex, alpha) }
  val hairlineColor = Color.Black.copy(alpha = 0.08f)

  Box(
    modifier = Modifier
      .width((props.bodyWidth + props.reach).dp)
      .height(props.bodyHeight.dp)
      .graphicsLayer {
        scaleX = pressScale
        scaleY = pressScale
      }
      .drawBehind {
        // The same shape is rebuilt here because drawBehind needs an Outline at the drawn size to
        // paint into.
        val outline =
          QuoteBubbleShape(geometry, progress.value).createOutline(size, layoutDirection, this)
        // Drawn before the fill so the fill covers it.
        drawBubbleShadow(
          outline, surfaceColor, Color.Black.copy(alpha = SHADOW_ALPHA),
          SHADOW_RADIUS.toPx(), SHADOW_OFFSET_Y.toPx(),
        )
        drawOutline(outline, color = surfaceColor)
        // The stroke goes last so the hairline sits on top of the fill's edge.
        drawOutline(outline, color = hairlineColor, style = Stroke(width = HAIRLINE.toPx()))
      }
      // Clipped after the drawing, so the shadow falls outside the bubble while taps still land
      // only on it. Reading progress.value inside the layer block lets the clip follow the
      // animation frame by frame.
      .graphicsLayer {
        shape = QuoteBubbleShape(geometry, progress.value)
        clip = true
      }
      .pointerInput(Unit) {
        // onPress holds pressed true until the pointer is released or cancelled, driving the
        // spring scale.
        detectTapGestures(
          onPress = { pressed = true; tryAwaitRelease(); pressed = false },
          onTap = { activate() },
        )
      },
  )
}

/** Parses a 6-digit hex colour (optional leading '#'); anything else falls back to white. */
private fun parseTint(hex: String, alpha: Float): Color {
  val digits = hex.trim().removePrefix("#")
  // For example "#336699" parses to 0x336699, while a 3-digit or non-hex string falls back to
  // white.
  val rgb = (if (digits.length == 6) digits.toLongOrNull(16) else null) ?: 0xFFFFFF
  // OR-ing in 0xFF000000 makes the colour opaque before its alpha is replaced by the given value.
  return Color(rgb or 0xFF000000).copy(alpha = alpha)
}
