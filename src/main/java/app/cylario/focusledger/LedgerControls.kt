/*
 * Provides the app's tappable key control and small icon and modifier helpers. LedgerKey keeps a
 * local pressed flag. Touch gestures set that flag, and it drives either a spring scale or, under
 * reduce-motion, a dim. Taps come in two ways: touch gestures and the accessibility click action.
 * Both call the newest onTap through updated state, so the handlers never need restarting.
 */
package app.cylario.focusledger

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun LedgerIcon(glyph: LedgerGlyph, size: Dp, tint: Color, modifier: Modifier = Modifier) {
  // Keyed on glyph and tint, so the vector is rebuilt only when one of them changes.
  val icon = remember(glyph, tint) { ledgerGlyph(glyph, tint) }
  Image(imageVector = icon, contentDescription = null, modifier = modifier.size(size))
}

@Composable
fun LedgerKey(
  shape: Shape,
  pressScale: Float,
  modifier: Modifier = Modifier,
  enabled: Boolean = true,
  hasBorder: Boolean = true,
  color: Color? = null,
  hairlineColor: Color? = null,
  contentDescription: String? = null,
  onChange: ((Boolean) -> Unit)? = null,
  touchTap: Boolean = true,
  onClick: () -> Unit,
  content: @Composable BoxScope.() -> Unit,
) {
  val theme = LocalLedgerTheme.current
  var pressedRaw by remember { mutableStateOf(false) }
  // ANDing with enabled hides a press that is still in flight once the key becomes disabled.
  val pressed = pressedRaw && enabled
  // Under reduce-motion, skip the press scale but keep the affordance as a dim.
  val targetScale = if (pressed && !theme.reduceMotion) pressScale else 1f
  val spring =
      if (theme.reduceMotion)
          // The scale target stays 1 under reduce-motion, so this much stiffer spring only makes
          // any leftover scale settle almost at once.
          spring<Float>(dampingRatio = Spring.DampingRatioNoBouncy, stiffness = 10000f)
      else
          spring<Float>(dampingRatio = Spring.DampingRatioNoBouncy, stiffness = 1000f)
  val scale by animateFloatAsState(targetScale, spring, label = "press")
  // Disabling restarts the pointerInput below, which can cancel the gesture before its reset line
  // runs. This clears the flag that would otherwise be left true and reports the release.
  LaunchedEffect(enabled) {
    if (!enabled && pressedRaw) {
      pressedRaw = false
      onChange?.invoke(false)
    }
  }
  // The gesture coroutine is keyed only on enabled. It reads these holders so it always calls the
  // newest lambdas without restarting.
  val onChangeState = rememberUpdatedState(onChange)
  val onTapState = rememberUpdatedState(onClick)

  Box(
      modifier
          .graphicsLayer {
            scaleX = scale
            scaleY = scale
            alpha = if (pressed && theme.reduceMotion) LedgerStyle.pressReducedAlpha else 1f
          }
          .clip(shape)
          .then(
              if (hasBorder)
                  Modifier.background(color ?: theme.key, shape)
                      .border(1.dp, hairlineColor ?: theme.hairline, shape)
              else Modifier)
          .semantics(mergeDescendants = true) {
            role = Role.Button
            if (contentDescription != null) this.contentDescription = contentDescription
            if (!enabled) disabled()
            // Returning enabled reports the action as handled only when the key is enabled.
            onClick {
              if (enabled) onTapState.value()
              enabled
            }
          }
          .pointerInput(enabled) {
            if (enabled)
                detectTapGestures(
                    onPress = {
                      pressedRaw = true
                      onChangeState.value?.invoke(true)
                      tryAwaitRelease()
                      pressedRaw = false
                      onChangeState.value?.invoke(false)
                    },
                    onTap = if (touchTap) { _ -> onTapState.value() } else null)
          },
      contentAlignment = Alignment.Center,
      content = content)
}

/**
 * When on is false, the modifier chain comes back unchanged and no input handler is installed.
 */
fun Modifier.blockTouches(on: Boolean): Modifier =
    if (!on) this
    else
        pointerInput(Unit) {
          // The Initial pass reaches this node before its children, so every change is consumed
          // before they see it. The loop runs until this pointerInput leaves the chain.
          awaitPointerEventScope { while (true) awaitPointerEvent(PointerEventPass.Initial).changes.forEach { it.consume() } }
        }
