/*
 * Draws the stepper "[− label +]" on one glass surface: the minus and plus ends report steps, and
 * the label between them opens a GlassDropdown of the props' menu. The "outline" tone draws the
 * theme's card with its foreground; any other tone fills with the theme's ink and writes in onInk.
 * While disabled the control dims and none of its three parts takes a touch.
 */
package app.cylario.glassmenu

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Size of the minus and plus glyphs.
 */
private val STEP_GLYPH = 16.dp

@Composable
fun GlassStepButtonContent(
  props: GlassStepButtonProps,
  theme: GlassTheme,
  onStepDown: () -> Unit,
  onStepUp: () -> Unit,
  onAction: (String) -> Unit,
) {
  val menu = rememberMenu(props.menuJson)
  var open by remember { mutableStateOf(false) }
  val faces = rememberGlassFaces()
  val outline = props.tone == "outline"
  val enabled = !props.disabled
  // A disabled stepper keeps its colours at 0.4 alpha, like a disabled menu row.
  val ink = (if (outline) theme.fg else theme.onInk).let { if (enabled) it else it.copy(alpha = 0.4f) }
  val shape = RoundedCornerShape(props.cornerRadius.dp)

  Row(
    Modifier
      .fillMaxSize()
      .semantics { contentDescription = props.controlAccessibilityLabel }
      .glassSurface(shape, theme, if (outline) theme.card else theme.ink),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    StepEnd("minus", ink, enabled, onStepDown)
    Box(
      Modifier
        .weight(1f)
        .fillMaxHeight()
        .clickable(enabled = enabled && menu.isNotEmpty(), role = Role.Button) { open = true },
      contentAlignment = Alignment.Center,
    ) {
      BasicText(
        props.label,
        style = TextStyle(color = ink, fontSize = 15.sp, fontFamily = faces.semibold, textAlign = TextAlign.Center),
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
      )
      GlassDropdown(
        expanded = open && enabled && menu.isNotEmpty(),
        nodes = menu,
        theme = theme,
        onDismiss = { open = false },
        onAction = onAction,
      )
    }
    StepEnd("plus", ink, enabled, onStepUp)
  }
}

/** One square end of the stepper; it dips while pressed, without a ripple. */
@Composable
private fun StepEnd(glyph: String, ink: Color, enabled: Boolean, onClick: () -> Unit) {
  val interaction = remember { MutableInteractionSource() }
  val pressed by interaction.collectIsPressedAsState()
  Box(
    Modifier
      .fillMaxHeight()
      .aspectRatio(1f)
      .pressDip(pressed)
      .clickable(interaction, indication = null, enabled = enabled, role = Role.Button, onClick = onClick),
    contentAlignment = Alignment.Center,
  ) {
    glassGlyph(glyph, ink, STEP_GLYPH)?.let { Image(it, contentDescription = null, modifier = Modifier.size(STEP_GLYPH)) }
  }
}
