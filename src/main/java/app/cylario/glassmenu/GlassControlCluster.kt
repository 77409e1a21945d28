/*
 * Each slice is built from the props JSON, which is parsed once and then recomposed. A slice picks
 * its gesture handling from its own item and reports taps by sending the item id to onAction.
 * Slices that have a menu keep their own open flag, which drives a GlassDropdown that shares the
 * same onAction callback.
 */
package app.cylario.glassmenu

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

/**
 * Control cluster: the slices parsed from GlassControlClusterProps share ONE glass
 * capsule. Slices are autonomous centered glyph targets (no label text, no chevron,
 * no segment dividers, no selection chrome). Slice order, gap and slice width come
 * from GlassControlClusterProps.
 *
 * The row of slices sits under a forced-RTL layout direction. No Text() inside.
 */
@Composable
fun GlassControlClusterContent(
    props: GlassControlClusterProps,
    theme: GlassTheme,
    onAction: (String) -> Unit,
) {
    // Parsing runs again only when itemsJson changes. A null parse result becomes an empty list,
    // so the capsule is still drawn but has no slices.
    val items = remember(props.itemsJson) { GlassMenuTree.parseCluster(props.itemsJson) } ?: emptyList()
    // Optional capsule hue: first declared tint tints the whole glass.
    val tint = items.firstNotNullOfOrNull { it.tint }?.hex()
    // Glyphs use white over any tinted capsule and the theme foreground otherwise.
    val ink = if (tint != null) Color.White else theme.fg

    // The glass fill is the tint when one is declared and theme.card when none is.
    Box(modifier = Modifier.fillMaxSize().glassSurface(CapsuleShape, theme, tint ?: theme.card)) {
        // Under RTL the Row puts the first parsed item at the right edge and continues leftward,
        // with props.gap dp between slices.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
            Row(
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.spacedBy(props.gap.dp),
                verticalAlignment = Alignment.Top,
            ) {
                items.forEach { item ->
                    ClusterSlice(item, ink, theme, props.diameter.dp, onAction)
                }
            }
        }
    }
}

@Composable
private fun ClusterSlice(item: ClusterItem, ink: Color, theme: GlassTheme, diameter: Dp, onAction: (String) -> Unit) {
    // Each slice has its own open state. Only menu slices set it to true, and the dropdown's
    // onDismiss sets it back to false.
    var open by remember { mutableStateOf(false) }
    Box(
        modifier = Modifier
            .width(diameter)
            .fillMaxHeight()
            .semantics(mergeDescendants = false) {
                contentDescription = item.accessibilityLabel
                role = Role.Button
            }
            .let { m ->
                when {
                    // The order of the when branches matters: a menu takes precedence over
                    // immediate, so a slice that has both opens its menu and never sends its id
                    // directly.
                    item.menu.isNotEmpty() -> m.clickable(role = Role.Button) { open = true }
                    // onPress sends the id as soon as the finger goes down, without waiting for
                    // release. Keying on item.id restarts the detector when the id changes.
                    item.immediate -> m.pointerInput(item.id) {
                        detectTapGestures(onPress = { onAction(item.id) })
                    }
                    else -> m.clickable(role = Role.Button) { onAction(item.id) }
                }
            },
        contentAlignment = Alignment.Center,
    ) {
        // When glassGlyph returns null, nothing is drawn, but the slice still takes its width and
        // still responds to taps.
        glassGlyph(item.systemImage, ink, item.glyphPointSize.dp)?.let { vector ->
            Image(
                vector,
                contentDescription = null,
                modifier = Modifier.size(item.glyphPointSize.dp),
            )
        }
        // The dropdown is always composed and only expands for slices with a non-empty menu.
        GlassDropdown(
            expanded = open && item.menu.isNotEmpty(),
            nodes = item.menu,
            theme = theme,
            onDismiss = { open = false },
            onAction = onAction,
        )
    }
}
