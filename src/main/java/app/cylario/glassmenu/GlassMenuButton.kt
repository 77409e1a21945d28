/*
 * Draws a round glass button whose tap either sends a press action or opens a dropdown of actions
 * read from the props' menu JSON. One interaction source carries the press state both to the click
 * handler and to the dip effect on the surface. The menuOpen flag is set by the tap, cleared by
 * the dropdown's dismiss callback, and picked actions go straight to onAction.
 */
package app.cylario.glassmenu

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

/**
 * Sent to onAction only when the button has no menu items.
 */
const val PRESS_ACTION_ID = "press"

@Composable
fun GlassMenuButtonContent(
  props: GlassMenuButtonProps,
  theme: GlassTheme,
  onAction: (String) -> Unit,
) {
  val actions = rememberMenu(props.menuJson)
  var menuOpen by remember { mutableStateOf(false) }
  // The default ripple is off (indication null), so this source is the only press feedback,
  // through pressDip.
  val interaction = remember { MutableInteractionSource() }
  val pressed by interaction.collectIsPressedAsState()
  val buttonModifier =
    Modifier
      .fillMaxSize()
      .semantics { contentDescription = props.controlAccessibilityLabel }
      .clickable(
        interactionSource = interaction,
        indication = null,
        role = Role.Button,
      ) {
        // Without menu items the tap fires the press action; otherwise it opens the menu.
        if (actions.isEmpty()) onAction(PRESS_ACTION_ID) else menuOpen = true
      }

  Box(modifier = buttonModifier, contentAlignment = Alignment.Center) {
    // A positive diameter sizes the surface; otherwise it fills the box.
    val surfaceSize =
      if (props.diameter > 0) {
        Modifier.size(props.diameter.dp)
      } else {
        Modifier.fillMaxSize()
      }
    // The size is applied first, so the dip and glass shape act on the sized surface.
    val surface =
      surfaceSize.pressDip(pressed).glassSurface(CapsuleShape, theme)
    Box(modifier = surface, contentAlignment = Alignment.Center) {
      glassGlyph(
        props.systemImage,
        theme.fg,
        props.glyphPointSize.dp,
      )?.let { vector ->
        Image(vector, contentDescription = null, modifier = Modifier.size(props.glyphPointSize.dp))
      }

      // The emptiness check keeps the menu hidden if the actions become empty while menuOpen is
      // still true.
      GlassDropdown(
        expanded = menuOpen && actions.isNotEmpty(),
        nodes = actions,
        theme = theme,
        onDismiss = { menuOpen = false },
        onAction = onAction,
      )
    }
  }
}
