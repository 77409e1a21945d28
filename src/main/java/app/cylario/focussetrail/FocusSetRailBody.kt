/*
 * Draws a row of focus-set segments that grow from thin collapsed dots into 44dp pill buttons as
 * the model's expanded flag animates. Items are split into prep and working groups, and a shared
 * fit scale keeps the row's widths and gaps inside the available width. One item is stretched
 * wider than the rest. Which one comes either from the pager's position, when this channel's scope
 * matches the model's pager scope, or from an animated target id seeded from the previous stretch.
 * While collapsed, a single overlay button replaces the per-segment semantics and clicks.
 */
package app.cylario.focussetrail

import android.view.HapticFeedbackConstants
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.spring
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

/**
 * Alpha of the segment border at full expansion; it is multiplied by expansion, so at expansion
 * 0.5 the border alpha is 0.07.
 */
private val SURFACE_BORDER = 0.14f

// Fallback colors for when the model doesn't theme the rail.
private val DEFAULT_INK = Color(0xFF09090B)
private val DEFAULT_MUTED = Color(0xFF71717A)
/**
 * Used for the brand tint on the current item's wash when the model gives no brand color.
 */
private val DEFAULT_BRAND = Color(0xFF34C759)

/**
 * The rail of focus-set segments: collapsed dots that expand into labelled
 * segments. [onExpand] opens the collapsed rail; [onSetPress] receives the id
 * of a pressed segment.
 */
@Composable
fun FocusSetRailBody(
    model: FocusSetRailModel,
    onExpand: () -> Unit,
    onSetPress: (String) -> Unit,
    modifier: Modifier = Modifier,
    /** The pager page channel the stretch follows while its scope matches
     *  the model's pager scope. */
    channel: FocusPagerChannel = FocusPagerChannel.set,
) {
    // Only "prep" and "working" lanes are drawn, but itemCount passed to RailLayout still counts
    // every item.
    val items = model.items
    val prep = remember(items) { items.filter { it.lane == "prep" } }
    val working = remember(items) { items.filter { it.lane == "working" } }
    // Id of the first item flagged stretch, or null when none is, in which case no segment
    // animates toward 1.
    val target = items.firstOrNull { it.stretch }?.id

    val brand = model.brand ?: DEFAULT_BRAND
    val ink = model.ink ?: DEFAULT_INK
    val muted = model.muted ?: DEFAULT_MUTED
    // The current item's ink falls back to the rail's ink.
    val currentInk = model.currentInk ?: ink

    // The id the stretch animates toward, seeded from the previous stretch
    // (if it is still among the items) or else the current target.
    val animated = remember { mutableStateOf(items.firstOrNull { it.id == model.previousStretchId }?.id ?: target) }
    // Set on the first effect run so that only the very first target change can be delayed.
    var seeded by remember { mutableStateOf(false) }
    val itemsKey = model.itemsKey

    // On the first run a changed target is applied after a 24ms delay (unless
    // motion is reduced); later runs apply it at once.
    val view = LocalView.current
    // Restarts only when itemsKey changes; each run writes the target read in the composition that
    // launched it.
    LaunchedEffect(itemsKey) {
        if (!seeded) {
            seeded = true
            // Example: previous stretch "a", target "b". The first frame draws "a" stretched, and
            // after 24ms the spring moves to "b". If itemsKey changes during the delay, this run
            // is cancelled, and since seeded is already true the next run applies its target at
            // once.
            if (animated.value != target && !model.reduceMotion) delay(24)
        }
        animated.value = target
    }

    // Pager-driven stretch position, or -1 when there are no page rounds or the
    // channel belongs to another pager.
    val pagerStretch = if (model.pageRounds.isNotEmpty() && channel.scope == model.pagerScope) {
        // Passing channel.page lets two rails with different channels read the same page rounds at
        // different positions.
        FocusSetRailGeometry.stretchAt(model.pageRounds, channel.page)
    } else -1.0

    // Expansion drives the segments' base width (30→44).
    val expansion by animateFloatAsState(
        targetValue = if (model.expanded) 1f else 0f,
        animationSpec = if (model.reduceMotion) snap() else spring(dampingRatio = FocusSetRailStyle.EXPANSION_DAMPING, stiffness = FocusSetRailStyle.EXPANSION_STIFFNESS),
        label = "railExpansion",
    )
    // Example: expansion 0.5 gives 30 + 14 × 0.5 = 37.
    val baseW = lerpFloat(FocusSetRailStyle.CLOSED_WIDTH, FocusSetRailStyle.OPEN_WIDTH, expansion)

    // Fixed 44dp height, so expanding doesn't change the layout height.
    Box(
        modifier = modifier.fillMaxWidth().height(FocusSetRailStyle.OPEN_HEIGHT.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // While collapsed the segments' semantics are cleared; the overlay
        // below speaks for the rail instead.
        val interactive = model.expanded
        // Fit-scale keeps the rail inside the available width.
        BoxWithConstraints(modifier = Modifier.fillMaxSize().then(if (interactive) Modifier else Modifier.clearAndSetSemantics {})) {
            // Recomputed every frame with the animating baseW, so the scale follows the expansion
            // rather than only its end state.
            val fitScale = FocusSetRailGeometry.fitScale(
                availableWidth = maxWidth.value,
                baseWidth = baseW,
                prepCount = prep.size,
                workingCount = working.size,
                gap = FocusSetRailStyle.GAP,
                groupGap = FocusSetRailStyle.GROUP_GAP,
            )
            // One instance is shared by every segment, so all widths are derived from the same
            // measurements and scale.
            val layout = RailLayout(
                availableWidth = maxWidth.value,
                scale = fitScale,
                baseWidth = baseW,
                itemCount = items.size,
                prepCount = prep.size,
                workingCount = working.size,
            )
            // Center the rail inside the available row width.
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // The gap between groups shrinks with the fit scale, so 12 at scale 0.5 becomes
                // 6dp.
                Row(horizontalArrangement = Arrangement.spacedBy((FocusSetRailStyle.GROUP_GAP * fitScale).dp)) {
                    // Prep and working items form separate groups, spaced wider
                    // apart than the segments within a group.
                    for (group in listOf(prep, working)) {
                        // Skipping an empty group keeps the outer spacing from adding a group gap
                        // with nothing beside it.
                        if (group.isEmpty()) continue
                        Row(horizontalArrangement = Arrangement.spacedBy((FocusSetRailStyle.GAP * fitScale).dp)) {
                            for (seg in group) {
                                // Keying by id keeps each segment's stretch animation attached to
                                // its item when items reorder or are removed.
                                key(seg.id) {
                                    RailSegment(
                                        item = seg,
                                        layout = layout,
                                        expansion = expansion,
                                        expanded = model.expanded,
                                        pagerStretch = pagerStretch,
                                        target = animated.value,
                                        reduceMotion = model.reduceMotion,
                                        colors = SegmentColors(brand, ink, muted, currentInk),
                                        onClick = remember(view, onSetPress, seg) {
                                            {
                                                // The lambda is remembered per view, callback and
                                                // item, so recompositions reuse it; the haptic tick
                                                // fires before the id is reported.
                                                view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
                                                onSetPress(seg.id)
                                            }
                                        },
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }

        // Placed after the BoxWithConstraints, so it draws on top and takes the taps that the
        // disabled segments would otherwise miss.
        if (!model.expanded) {
            // While collapsed, one button covering the whole rail opens it.
            val interactionSource = remember { MutableInteractionSource() }
            // indication is null, so tapping the collapsed rail shows no ripple.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .semantics { contentDescription = model.openAccessibilityLabel }
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        role = Role.Button,
                        onClick = onExpand,
                    ),
            )
        }
    }
}

/**
 * Draws one segment whose width comes from its stretch weight, whose height and crossfade come
 * from expansion, and whose clicks are enabled only when the rail is expanded and the item is
 * reachable. The stretch weight comes from the pager when pagerStretch is 0 or more, and otherwise
 * from a spring toward 1 for the target id and 0 for the rest.
 */
@Composable
private fun RailSegment(
    item: FocusSetRailItem,
    layout: RailLayout,
    expansion: Float,
    expanded: Boolean,
    pagerStretch: Double,
    target: String?,
    reduceMotion: Boolean,
    colors: SegmentColors,
    onClick: () -> Unit,
) {
    // Animated stretch toward the target segment.
    val animatedStretch by animateFloatAsState(
        targetValue = if (item.id == target) 1f else 0f,
        animationSpec = if (reduceMotion) snap() else spring(dampingRatio = FocusSetRailStyle.STRETCH_DAMPING, stiffness = FocusSetRailStyle.STRETCH_STIFFNESS),
        label = "railStretch",
    )
    // A pager-driven position, when there is one, takes over from the animation.
    val stretch = if (pagerStretch >= 0) {
        // The pager path bypasses animatedStretch entirely, but the spring keeps running, so falling
        // back when pagerStretch turns negative resumes from its current value.
        FocusSetRailGeometry.stretchWeight(item, pagerStretch, target, layout.prepCount)
    } else animatedStretch

    // Base and gaps are passed already scaled, matching the 6 and 12 spacing that the Rows use, so
    // segment widths and row gaps agree.
    val segmentWidth = FocusSetRailGeometry.segmentWidth(
        weight = stretch,
        baseWidth = layout.baseWidth * layout.scale,
        availableWidth = layout.availableWidth,
        itemCount = layout.itemCount,
        prepCount = layout.prepCount,
        workingCount = layout.workingCount,
        gap = layout.scale * FocusSetRailStyle.GAP,
        groupGap = layout.scale * FocusSetRailStyle.GROUP_GAP,
    )
    // Example: expansion 0.5 gives 6 + 38 × 0.5 = 25dp.
    val segmentHeight = lerpFloat(FocusSetRailStyle.CLOSED_HEIGHT, FocusSetRailStyle.OPEN_HEIGHT, expansion)
    val shape = RoundedCornerShape(percent = 50)
    // The collapsed fill depends on the stretch and the pager position, and its alpha fades out as
    // expansion rises.
    val rest = FocusSetRailGeometry.closedFill(item, colors.ink, stretch, pagerStretch)

    // Collapsed, only the closed fill shows; expanding crossfades it into the
    // wash and the border. The current item's wash takes a brand tint.
    val wash = if (item.current) {
        // Brand at 34% alpha laid over the 8% ink wash, so the current item keeps the neutral wash
        // under its tint.
        colors.brand.copy(alpha = FocusSetRailStyle.CURRENT_TINT).compositeOver(colors.ink.copy(alpha = 0.08f))
    } else {
        colors.ink.copy(alpha = 0.08f)
    }
    val shapeShadowAmbient = colors.ink.copy(alpha = 0.08f)
    Box(
        modifier = Modifier
            .size(width = segmentWidth.dp, height = segmentHeight.dp)
            .alpha(if (!item.reachable && expanded) 0.56f else 1f)
            .then(
                if (expansion > 0.02f) {
                    // The shadow comes before clip, so it is not cut off by the rounded shape. It
                    // is omitted below 2% expansion and reaches 2dp when fully expanded.
                    Modifier.shadow(
                        elevation = (2 * expansion).dp,
                        shape = shape,
                        ambientColor = shapeShadowAmbient,
                        spotColor = shapeShadowAmbient,
                    )
                } else Modifier,
            )
            .clip(shape)
            .background(rest.copy(alpha = rest.alpha * (1f - expansion)))
            .background(wash.copy(alpha = wash.alpha * expansion))
            .border(BorderStroke(0.5.dp, colors.ink.copy(alpha = SURFACE_BORDER * expansion)), shape)
            .semantics(mergeDescendants = true) {
                // Merged descendants fold the label into this node, so each segment is read as one
                // button with its selected state.
                contentDescription = item.accessibilityLabel
                selected = item.current
            }
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                enabled = expanded && item.reachable,
                role = Role.Button,
                onClick = onClick,
            ),
        contentAlignment = Alignment.Center,
    ) {
        // The label fades in with expansion, so it is invisible while collapsed but still
        // composed.
        RailLabel(item, colors, Modifier.alpha(expansion))
    }
}

/**
 * t is not clamped, so a value outside 0..1 extrapolates past a or b.
 */
private fun lerpFloat(a: Float, b: Float, t: Float): Float = a + (b - a) * t
