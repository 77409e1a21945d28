/*
 * Shows a menu tree of actions, submenus and sections in one themed dropdown panel, swapping the
 * panel's rows in place instead of opening nested popups. GlassDropdown keeps a stack of opened
 * submenus, and the last one on the stack decides which children are listed, while a back row pops
 * it. Nodes walks a list recursively, turning actions and submenus into rows and flattening
 * sections inline with a divider and an optional header. MenuRow draws one row, dimming disabled
 * ones and flipping directional glyphs under right-to-left layout. Choosing an action closes the
 * panel before the action's id is reported.
 */
package app.cylario.glassmenu

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// === Tunables ==============================================================

/**
 * Size of every leading and trailing glyph, so all icons share one box.
 */
private val ICON = 20.dp

/**
 * A dropdown drawn with the glass theme.
 *
 * Drives a single [DropdownMenu] and renders submenus as a drill-in stack
 * inside it, with a back row to return to the previous level. A glyph that
 * is marked as directional is mirrored in RTL.
 */
@Composable
fun GlassDropdown(
    expanded: Boolean,
    nodes: List<MenuNode>,
    theme: GlassTheme,
    onDismiss: () -> Unit,
    onAction: (id: String) -> Unit,
    modifier: Modifier = Modifier,
    /**
     * Offset of the panel from its anchor.
     */
    offset: DpOffset = DpOffset.Zero,
) {
    /* The in-panel navigation stack. Empty is the root; each push drills into
       a submenu, and the back row pops it. Reset whenever [expanded] changes. */
    val path = remember(expanded) { mutableStateOf(emptyList<MenuNode.Submenu>()) }
    // Supplies the medium font face used for every row's text.
    val faces = rememberGlassFaces()

    // Base text style for all rows; rows copy it only to change the color, and section headers
    // also shrink it to 13 sp.
    val style = TextStyle(color = theme.fg, fontSize = 16.sp, fontFamily = faces.medium)
    // Reading the state through the delegate makes this composable recompose whenever a submenu is
    // pushed or popped.
    val current by path
    // Deepest open submenu, or null at the root; with a stack [A, B] the panel lists B's children
    // and the back row shows B's title.
    val top = current.lastOrNull()

    /* Remembered so the callbacks are only rebuilt when their inputs change. */
    val openSubmenu = remember(path) { { node: MenuNode.Submenu -> path.value = path.value + node } }
    // Dismiss runs before the action id is reported, so the caller sees the close request first.
    val pickAction = remember(onDismiss, onAction) {
        { id: String ->
            onDismiss()
            onAction(id)
        }
    }

    DropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismiss,
        modifier = modifier,
        offset = offset,
        shape = RoundedCornerShape(14.dp),
        containerColor = theme.popover,
        tonalElevation = 0.dp,
        shadowElevation = 8.dp,
        border = BorderStroke(1.dp, theme.border),
    ) {
        /* Drilled in: a back row, then the submenu's own rows. */
        if (top != null) {
            // Pops only the last level, so from [A, B] the back row returns to A, and from [A] it
            // returns to the root.
            val back = remember(path) { { path.value = path.value.dropLast(1) } }
            MenuRow(
                title = top.title, systemImage = "chevron.left", mirrorsInRtl = true,
                color = theme.muted, style = style, theme = theme, onClick = back,
            )
            HorizontalDivider(color = theme.border)
        }
        // isRoot is true at every drill level, so a leading section right under the back row's
        // divider draws no second divider.
        Nodes(
            nodes = top?.children ?: nodes,
            theme = theme,
            style = style,
            isRoot = true,
            onSubmenu = openSubmenu,
            onAction = pickAction,
        )
    }
}

/* === Rendering =============================================================== */

@Composable
private fun Nodes(
    nodes: List<MenuNode>,
    theme: GlassTheme,
    style: TextStyle,
    isRoot: Boolean,
    onSubmenu: (MenuNode.Submenu) -> Unit,
    onAction: (String) -> Unit,
) {
    // The index is used only to suppress the divider of a section at position 0.
    nodes.forEachIndexed { index, node ->
        when (node) {
            is MenuNode.Action -> MenuRow(
                title = node.title,
                systemImage = node.systemImage,
                mirrorsInRtl = node.mirrorsInRTL,
                color = if (node.destructive) theme.destructive else theme.fg,
                style = style,
                theme = theme,
                onClick = remember(node, onAction) { { onAction(node.id) } },
                enabled = !node.disabled,
                selected = node.selected,
            )

            is MenuNode.Submenu -> MenuRow(
                title = node.title,
                systemImage = node.systemImage,
                mirrorsInRtl = false,
                color = theme.fg,
                style = style,
                theme = theme,
                onClick = remember(node, onSubmenu) { { onSubmenu(node) } },
                hasSubmenu = true,
            )

            is MenuNode.Section -> {
                // A divider separates sections, except before the first one at the root.
                if (!(isRoot && index == 0)) HorizontalDivider(color = theme.border)
                // With an empty title the section draws only its divider and children, with no
                // header.
                if (node.title.isNotEmpty()) {
                    Text(
                        text = node.title,
                        style = style.copy(color = theme.muted, fontSize = 13.sp),
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                    )
                }
                // Nested sections pass isRoot false, so even the first section inside another
                // section gets a divider; submenus inside sections still open through the same
                // onSubmenu callback.
                Nodes(node.children, theme, style, isRoot = false, onSubmenu, onAction)
            }
        }
    }
}

/**
 * Draws one menu item with an optional leading glyph and at most one trailing glyph, and the
 * submenu chevron takes precedence over the checkmark.
 */
@Composable
private fun MenuRow(
    title: String,
    systemImage: String?,
    mirrorsInRtl: Boolean,
    color: Color,
    style: TextStyle,
    theme: GlassTheme,
    onClick: () -> Unit,
    enabled: Boolean = true,
    selected: Boolean = false,
    hasSubmenu: Boolean = false,
) {
    /* Disabled rows are drawn at reduced alpha; directional glyphs are
       mirrored when the layout direction is RTL. */
    val rtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    // copy replaces the alpha rather than multiplying it, so an opaque color becomes 0.4 alpha and
    // a color at 0.2 alpha rises to 0.4.
    val ink = if (enabled) color else color.copy(alpha = 0.4f)

    DropdownMenuItem(
        text = { Text(title, style = style.copy(color = ink)) },
        onClick = onClick,
        enabled = enabled,
        leadingIcon = systemImage?.let { name ->
            val glyph = glassGlyph(name, ink, ICON)
            // When glassGlyph gives null for the name, the leading slot is null and the item
            // reserves no icon space.
            glyph?.let {
                @Composable {
                    // Scaling x by -1 mirrors the glyph about its center, only when the node asks
                    // for it and the layout is RTL.
                    Image(
                        imageVector = it,
                        contentDescription = null,
                        modifier = Modifier
                            .size(ICON)
                            .then(if (mirrorsInRtl && rtl) Modifier.scale(-1f, 1f) else Modifier),
                    )
                }
            }
        },
        trailingIcon = when {
            /* A submenu shows a chevron, mirrored in RTL. */
            hasSubmenu -> glassGlyph("chevron.right", theme.muted, ICON)?.let {
                @Composable {
                    // Unlike the leading glyph, this chevron flips in every RTL layout regardless
                    // of mirrorsInRtl, so it always points in the reading direction.
                    Image(
                        imageVector = it,
                        contentDescription = null,
                        modifier = Modifier.size(ICON).then(if (rtl) Modifier.scale(-1f, 1f) else Modifier),
                    )
                }
            }
            /* A selected action shows a checkmark. */
            selected -> glassGlyph("checkmark", ink, ICON)?.let {
                // The checkmark is drawn with ink, so it dims along with a disabled row; the
                // submenu chevron uses the muted color instead.
                @Composable { Image(imageVector = it, contentDescription = null, modifier = Modifier.size(ICON)) }
            }
            else -> null
        },
    )
}
