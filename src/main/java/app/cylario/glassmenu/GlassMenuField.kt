/*
 * Renders a menu button that parses its entries from `props.menuJson` and, when there are any,
 * opens a `GlassDropdown` on tap or accessibility click. A single `open` flag links the gestures
 * to the dropdown: the tap handlers set it, and the dropdown's dismiss callback clears it. Press
 * state goes to the caller as a true/false pair around each touch. The outer box takes the whole
 * slot for touch and semantics, while the visible glass control sits inside at its own size.
 */
package app.cylario.glassmenu

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * A button that opens a glass dropdown. A tap (or the accessibility click)
 * opens a [GlassDropdown] when the menu has entries; the dropdown closes
 * through its dismiss callback. Presses are reported through [onPressChange].
 */
@Composable
fun GlassMenuFieldContent(
    props: GlassMenuFieldProps,
    theme: GlassTheme,
    onAction: (String) -> Unit,
    onPressChange: (Boolean) -> Unit,
) {
    // Every way of opening checks `menu.isNotEmpty()`, so an empty menu leaves the field as a
    // press-only button.
    val menu = rememberMenu(props.menuJson)
    // Only the tap and the accessibility click set this to true, and only the dropdown's
    // `onDismiss` sets it back to false.
    var open by remember { mutableStateOf(false) }
    val faces = rememberGlassFaces()
    // The hosting page's layout direction, restored for the control itself.
    val pageDirection = LocalLayoutDirection.current

    // The field fills its slot and is laid out Ltr; the control inside keeps
    // the page's direction via `pageDirection` above.
    val shape = RoundedCornerShape(props.cornerRadius.dp)
    Box(
        Modifier
            .fillMaxSize()
            .semantics(mergeDescendants = true) {
                contentDescription = props.controlAccessibilityLabel
                role = Role.Button
                // Returns true to report the click as handled even when an empty menu keeps the
                // dropdown shut.
                onClick {
                    if (menu.isNotEmpty()) open = true
                    true
                }
            }
            .pointerInput(menu.isNotEmpty()) {
                // `tryAwaitRelease` returns after either a release or a cancel, so
                // `onPressChange(false)` follows the `true` in both cases.
                detectTapGestures(
                    onPress = { onPressChange(true); tryAwaitRelease(); onPressChange(false) },
                    onTap = { if (menu.isNotEmpty()) open = true },
                )
            },
        contentAlignment = Alignment.TopStart,
    ) {
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.CenterStart) {
                CompositionLocalProvider(LocalLayoutDirection provides pageDirection) {
                // A positive `controlWidth` gives a fixed width, for example 120 gives 120.dp.
                // Zero or a negative value fills the available width, and the height always comes
                // from `controlHeight`.
                Box(
                    Modifier
                        .then(if (props.controlWidth > 0) Modifier.width(props.controlWidth.dp) else Modifier.fillMaxWidth())
                        .height(props.controlHeight.dp)
                        .glassSurface(shape, theme),
                    contentAlignment = Alignment.Center,
                ) {
                    // The label stays on one line and ends in an ellipsis when it would overflow
                    // the 12.dp side padding.
                    BasicText(
                        props.label,
                        modifier = Modifier.padding(horizontal = 12.dp),
                        style = TextStyle(
                            color = theme.fg,
                            fontSize = 15.sp,
                            fontFamily = faces.semibold,
                            textAlign = TextAlign.Center,
                        ),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // If the menu empties while `open` is true, the dropdown hides, and it shows
                    // again if entries return, because the flag is not cleared.
                    val isMenuOpen = open && menu.isNotEmpty()
                    // Composed inside the control box, the dropdown inherits the page's layout
                    // direction.
                    GlassDropdown(
                        expanded = isMenuOpen,
                        nodes = menu,
                        theme = theme,
                        onDismiss = { open = false },
                        onAction = onAction,
                    )
                }
                }
            }
        }
    }
}
