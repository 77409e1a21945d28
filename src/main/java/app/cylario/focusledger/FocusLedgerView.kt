/*
 * Renders a bottom-sheet ledger drawer in Compose from a JSON state string supplied by the host.
 * FocusLedgerRoot decodes that string, reports failures through LedgerEvents, and wraps
 * LedgerDrawer in a theme, a right-to-left layout and a density whose font scale is pinned.
 * LedgerDrawer asks the controller for any handoff picture, sizes the sheet from the visible
 * state, animates its height and reports height and editing changes back to the host. One
 * remembered LedgerController is shared by both functions, so editor focus, the last cell, the
 * handoff and its hold timer survive recomposition.
 */
package app.cylario.focusledger

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import app.cylario.focussetrail.parseRailColor
import kotlinx.coroutines.delay
import kotlin.math.max

/** Decodes the ledger state, reports decode failures, and provides theme, RTL layout and a fixed font scale to the drawer. */
@Composable
fun FocusLedgerRoot(props: FocusLedgerProps, events: LedgerEvents) {
    // Decoding reruns only when the JSON string changes, and a null result marks the input as
    // undecodable.
    val state = remember(props.stateJson) { LedgerState.decode(props.stateJson) }
    val currentJson = rememberUpdatedState(props.stateJson)
    // The controller is created once, so its decode lambda reads currentJson to get the latest
    // string rather than the one captured at first composition.
    val controller = remember { LedgerController(events) { LedgerState.decode(currentJson.value) } }
    // On a failed decode, the failure is reported once for each distinct JSON string, and the
    // early return draws nothing.
    val current = state ?: run {
        LaunchedEffect(props.stateJson) { events.decodeFailure() }
        return
    }
    // Colors that are missing or fail to parse fall back to the private defaults at the end of the
    // file.
    val theme = LedgerTheme(
        ink = parseRailColor(props.ink) ?: DEFAULT_INK,
        brand = parseRailColor(props.brand) ?: DEFAULT_BRAND,
        surface = parseRailColor(props.surface) ?: DEFAULT_SURFACE,
        faces = rememberLedgerFaces(),
        reduceMotion = props.reduceMotion,
    )
    val density = LocalDensity.current
    // A font scale of 1 keeps the screen density but ignores the system text-size setting.
    CompositionLocalProvider(
        LocalLedgerTheme provides theme,
        LocalLayoutDirection provides LayoutDirection.Rtl,
        LocalDensity provides Density(density.density, fontScale = 1f),
    ) { LedgerDrawer(current, controller, events, props) }
}

/** Sheet drawer: animated height, host callbacks and the handoff lifecycle. */
@Composable
private fun LedgerDrawer(
    state: LedgerState,
    controller: LedgerController,
    events: LedgerEvents,
    props: FocusLedgerProps,
) {
    val theme = LocalLedgerTheme.current
    val reduceMotion = theme.reduceMotion
    // During a handoff this returns the state to draw in place of the live one, and null means the
    // live state is drawn.
    val handoff = controller.handoff.picture(state, reduceMotion)
    val visible = handoff ?: state
    val handoffVisible = handoff != null
    val keypad = controller.editor.focus != null
    val bottomInset = props.bottomInset
    val maxHeight = props.maxHeight
    val room = LedgerLayout.room(visible, maxHeight, keypad, bottomInset)
    // The row count minus one is clamped at zero, so an empty row list passes 0 rather than -1.
    val sizes = LedgerSizing.fit(max(visible.rows.size - 1, 0), room)
    val target = LedgerLayout.height(visible, sizes, keypad, bottomInset, maxHeight)
    // With reduced motion the height jumps straight to the target; otherwise a spring with damping
    // ratio 1 settles without overshoot.
    val animated by animateFloatAsState(
        targetValue = target.toFloat(),
        animationSpec = if (reduceMotion) snap() else spring(dampingRatio = 1f, stiffness = 247f),
        label = "drawerHeight",
    )
    LaunchedEffect(target) { events.height(target) }
    LaunchedEffect(keypad) { events.editing(keypad) }
    // This holds the last closeRequest seen and starts at the current value, so the value present
    // at first composition never closes the drawer. If the host bumps the value from 3 to 4, the
    // effect sees 4 != 3, stores 4 and closes once.
    val lastClose = remember { mutableIntStateOf(props.closeRequest) }
    LaunchedEffect(props.closeRequest) {
        if (props.closeRequest != lastClose.intValue) {
            lastClose.intValue = props.closeRequest
            controller.close(state)
        }
    }
    LaunchedEffect(reduceMotion) { if (reduceMotion) controller.cancelHandoff() }
    DisposableEffect(controller) { onDispose { controller.cancelHandoff() } }
    // This restarts whenever holdEpoch changes, which cancels any pending delay. A positive holdMs
    // waits that long and then ends the handoff.
    LaunchedEffect(controller.holdEpoch) {
        if (controller.holdMs > 0) {
            delay(controller.holdMs)
            controller.cancelHandoff()
        }
    }
    // The controller always receives the live state here, never the handoff picture.
    LaunchedEffect(state) { controller.onStateChange(state, reduceMotion) }
    val shape = RoundedCornerShape(topStart = LedgerStyle.radius.dp, topEnd = LedgerStyle.radius.dp, bottomStart = 0.dp, bottomEnd = 0.dp)
    val sheet = Modifier
        .fillMaxWidth()
        .height(animated.dp)
        .shadow(elevation = 8.dp, shape = shape, ambientColor = Color.Black.copy(0.2f), spotColor = Color.Black.copy(0.2f))
        .clip(shape)
        .background(theme.surface, shape)
        .border(width = 1.dp, color = theme.hairline, shape = shape)
    Column(modifier = sheet) {
        Box {
            // The inner column is laid out at the final target height and top-aligned without
            // bounds, so the content does not shrink while the outer sheet animates; the sheet's
            // clip hides any overflow. A negative bottom inset is clamped to zero.
            Column(Modifier.fillMaxWidth().wrapContentHeight(Alignment.Top, unbounded = true).height(target.toFloat().dp).padding(top = LedgerLayout.padTop.dp, bottom = max(0.0, bottomInset).dp)) {
                if (visible.stage == LedgerStage.WARMUP) {
                    // Drawing uses visible, but the callbacks act on the live state.
                    LedgerHeaderView(visible) { controller.pick(it, state) }
                    LedgerWarmView(controller, visible, state, LedgerLayout.warmRoom(visible, maxHeight, keypad, bottomInset).dp, Modifier.blockTouches(handoffVisible))
                } else {
                    LedgerContentView(controller, visible, state, handoffVisible, sizes, target, keypad, bottomInset, maxHeight)
                }
                Spacer(Modifier.weight(1f))
                val editing = controller.editor.focus
                // Focus is read once into editing so the null check can smart-cast it.
                if (keypad && editing != null) {
                    LedgerDockView(controller, editing, state, onClose = { controller.close(state) }, onNext = { controller.next(state) })
                } else {
                    Column(Modifier.blockTouches(handoffVisible)) { LedgerFootView(visible.foot, visible.rest) { controller.footAction(it, state) } }
                }
            }
            // The handle shows while editing, or when the last cell still resolves to a keypad
            // cell in the live state.
            if (keypad || state.keypadCell(controller.lastCell) != null) {
                // The elvis operator binds to expand: while editing the label is collapse, and
                // otherwise it is expand, falling back to collapse when expand is null.
                val handleLabel = if (keypad) visible.copy.collapse else visible.copy.expand ?: visible.copy.collapse
                LedgerHandleView(keypad = keypad, label = handleLabel, chevron = visible.pair == null, onToggle = { controller.toggleKeypad(state) }, modifier = Modifier.align(Alignment.TopCenter).blockTouches(handoffVisible))
            }
        }
    }
}
private val DEFAULT_INK = Color.White
private val DEFAULT_BRAND = Color(0.30f, 0.78f, 0.39f)
private val DEFAULT_SURFACE = Color(0xFF1C1C1E)
