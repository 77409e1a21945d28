/*
 * Renders one ledger cell as a Compose box that shows a load or reps figure with its unit, and
 * turns a vertical drag into a scrub that steps the value. LedgerCellView holds two pieces of
 * gesture state, the live LedgerScrub and the upward drag distance. It derives the displayed
 * number from them ahead of the edit entry and the table value. While editing or dragging, it
 * draws a tinted well with a moving Ruler, and a Delta badge shows the signed change once a drag
 * has moved the value. NumberLabel chooses between typed text with its ghost suffix and a plain
 * monospaced figure.
 */
package app.cylario.focusledger

import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import kotlin.math.abs

private const val DRAG_RULER_GAP = 6f
private const val RULER_WIDTH = 7f
private const val RULER_HEIGHT = 26f
private const val RULER_HEIGHT_BIG = 52f
/**
 * Each mark is RULER_MARK tall with a 4.5 dp gap, so the pattern repeats every 6 dp, which matches
 * the step used in Ruler.
 */
private const val RULER_MARKS = 12
private const val RULER_MARK = 1.5f
private const val RULER_INSET = 8f
private const val CONTENT_INSET = 12f
private const val CONTENT_INSET_BIG = 16f
private const val DELTA_SIZE = 12f
private const val DELTA_PAD_X = 8f
private const val DELTA_PAD_Y = 1f

@Composable
fun LedgerCellView(
    field: LedgerField,
    value: Double?,
    big: Boolean,
    sizes: LedgerSizes,
    copy: LedgerCopy,
    editing: Boolean,
    entry: LedgerEntry?,
    faded: Boolean,
    spec: LedgerSpec,
    onTap: () -> Unit,
    onScrub: (Double) -> Unit,
    modifier: Modifier = Modifier,
    unitLabel: String? = null,
    columnTitle: String? = null,
    underline: Boolean = true,
) {
    val theme = LocalLedgerTheme.current
    val view = LocalView.current
    val density = LocalDensity.current.density
    // Non-null only between drag start and drag end or cancel, and it overrides every other source
    // of the shown value.
    var scrub by remember { mutableStateOf<LedgerScrub?>(null) }
    // Cumulative upward drag in dp, with upward positive; Ruler reads it to slide its marks.
    var dragUp by remember { mutableStateOf<Double?>(null) }

    // Precedence: a live gesture beats edit text beats the table value.
    val shown = when {
        // The `!!` is needed because a delegated var cannot be smart-cast after the null check.
        scrub != null -> scrub!!.value
        editing && entry != null -> entry.value ?: entry.lastValue
        else -> value
    }
    val typing = editing && entry != null && entry.typing && scrub == null
    val hasContent = editing || scrub != null
    // Only the LOAD field has an empty state: a null or non-positive value shows copy.noLoad
    // instead of a number, unless the user is typing or scrubbing.
    val empty = field == LedgerField.LOAD && (shown ?: 0.0) <= 0.0 && !typing && scrub == null

    val ghost = entry?.ghost.orEmpty()
    val text = when {
        // While dragging, a zero load is still written out if the cell is being edited, so the
        // scrub never shows the empty state mid-gesture.
        scrub != null -> LedgerNumber.format(field, scrub!!.value, fixed = editing && field == LedgerField.LOAD)
        editing && entry != null -> if (entry.typing) entry.text else entry.shown
        shown != null -> LedgerNumber.format(field, shown)
        else -> ""
    }
    val baseFigure = if (big) sizes.liveFigure else sizes.doneFigure
    // Only big cells resize, and the ghost suffix is included so the typed text plus its
    // completion fits together.
    val figure = (if (big) LedgerSizing.liveFigure(text + ghost, baseFigure) else baseFigure)
        .toFloat()
    val cellShape = RoundedCornerShape((if (big) LedgerStyle.cellRadiusBig else LedgerStyle.cellRadius).dp)
    val labelSize = if (big) LedgerStyle.unitBig else LedgerStyle.unit

    // The gesture handlers outlive recompositions, so they read the latest values.
    val currentShown by rememberUpdatedState(shown)
    val tap by rememberUpdatedState(onTap)
    val scrubTo by rememberUpdatedState(onScrub)

    val semantics = run {
        val cellLabel = if (field == LedgerField.LOAD) copy.columnLoad else (columnTitle ?: copy.columnReps)
        // The spoken value follows the visible text, so an empty load reads as copy.noLoad rather
        // than as a number.
        val value = if (empty) copy.noLoad else text
        "$cellLabel $value"
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .semantics { contentDescription = semantics }
            .pointerInput(Unit) { detectTapGestures { tap() } }
            .pointerInput(field, spec) {
                // Holds the total distance since drag start in raw pixels, not per-event deltas,
                // so update always receives the whole distance.
                var totalDrag = 0f
                detectVerticalDragGestures(
                    onDragStart = {
                        totalDrag = 0f
                        dragUp = 0.0
                        scrub = LedgerScrub(field, currentShown ?: 0.0, spec)
                    },
                    onDragEnd = {
                        scrub = null; dragUp = null
                    },
                    onDragCancel = {
                        scrub = null; dragUp = null
                    },
                    onVerticalDrag = { _, dragAmount ->
                        totalDrag += dragAmount
                        val up = -totalDrag.toDouble() / density
                        dragUp = up
                        val current = scrub ?: return@detectVerticalDragGestures
                        val (next, click) = current.update(up)
                        scrub = next
                        click?.let {
                            // A non-null click means the scrub crossed a detent; only then is the
                            // new value reported and a haptic tick played.
                            scrubTo(it)
                            LedgerHaptics.detent(view)
                        }
                    },
                )
            }
            .background(if (hasContent) theme.brand.copy(alpha = 0.12f) else Color.Transparent, cellShape)
            .border(2.dp, if (hasContent) theme.brand else Color.Transparent, cellShape)
            .graphicsLayer { alpha = if (faded && !editing) 0.62f else 1f },
        contentAlignment = Alignment.Center,
    ) {
        Row(
            modifier = Modifier
                .padding(end = if (hasContent) (if (big) CONTENT_INSET_BIG else CONTENT_INSET).dp else 0.dp),
            verticalAlignment = Alignment.Bottom,
            horizontalArrangement = Arrangement.spacedBy(if (big) 8.dp else 4.dp),
        ) {
            if (empty) {
                LedgerText(copy.noLoad, 13f, LedgerWeight.BOLD, theme.muted)
            } else {
                NumberLabel(
                    text = text,
                    ghost = ghost,
                    figure = figure,
                    big = big,
                    typing = typing,
                    selected = editing && !typing,
                    dragging = scrub != null,
                    hasWell = hasContent,
                    underline = underline,
                )
                LedgerText(
                    text = if (field == LedgerField.LOAD) copy.kg else (unitLabel ?: copy.repsUnit),
                    sp = labelSize,
                    weight = LedgerWeight.MEDIUM,
                    color = theme.muted,
                    modifier = Modifier.padding(bottom = ((figure - labelSize) * 0.2f).coerceAtLeast(0f).dp),
                )
            }
        }

        if (hasContent) {
            Ruler(
                big = big,
                dragUp = dragUp,
                dragging = scrub != null,
                modifier = Modifier.align(Alignment.CenterEnd).padding(end = RULER_INSET.dp),
            )
        }

        // The badge appears only after the value has moved away from the value at drag start, so
        // change is never zero.
        val change = scrub?.takeIf { it.value != it.from }
        if (change != null) {
            Delta(
                field = field,
                change = change.value - change.from,
                modifier = Modifier.align(Alignment.TopCenter).offset(y = -LedgerStyle.scrubBadgeLift.dp),
            )
        }
    }
}

@Composable
private fun NumberLabel(
    text: String,
    ghost: String,
    figure: Float,
    big: Boolean,
    typing: Boolean,
    selected: Boolean,
    dragging: Boolean,
    hasWell: Boolean,
    underline: Boolean,
) {
    val theme = LocalLedgerTheme.current
    // The underline uses ink on the brand-tinted well and brand colour otherwise, so it contrasts
    // in both states.
    val underlineColor = if (hasWell) theme.ink else theme.brand
    // Forcing left-to-right keeps the digits and the ghost suffix in numeric order under
    // right-to-left locales.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        Box(
            modifier = Modifier
                .background(
                    if (selected && !dragging) theme.brand.copy(alpha = 0.3f) else Color.Transparent,
                    RoundedCornerShape(10.dp),
                )
                .padding(horizontal = if (selected) 4.dp else 0.dp)
                .drawBehind {
                    if (big && underline) {
                        // The bar sits 1 dp below the text box and is 3 dp thick, so it falls
                        // outside the measured bounds rather than taking layout space.
                        drawRoundRect(
                            color = underlineColor,
                            topLeft = Offset(0f, size.height + 1.dp.toPx()),
                            size = Size(size.width, 3.dp.toPx()),
                            cornerRadius = CornerRadius(1.5.dp.toPx()),
                        )
                    }
                },
            contentAlignment = Alignment.TopStart,
        ) {
            if (typing) {
                LedgerTypedNumber(text, ghost, figure, big)
            } else {
                LedgerText(text, figure, LedgerWeight.SEMIBOLD, theme.ink, tnum = true, letterSpacing = 0.6f)
            }
        }
    }
}

/**
 * A tiny vertical ruler that follows the live drag; at rest, or with reduced
 * motion, it stays still.
 */
@Composable
private fun Ruler(big: Boolean, dragUp: Double?, dragging: Boolean, modifier: Modifier) {
    val theme = LocalLedgerTheme.current
    val height = if (big) RULER_HEIGHT_BIG.dp else RULER_HEIGHT.dp
    val step = 6f
    // Kotlin `%` keeps the sign of the dividend: an upward drag of 14 dp gives offset 2 and a
    // downward drag of 8 dp gives -2. The marks shift by at most one period, and the pattern looks
    // continuous.
    val offset = if (theme.reduceMotion) 0.0
        else ((dragUp ?: 0.0) % step)
    Box(
        modifier = modifier
            .size(RULER_WIDTH.dp, height)
            .clipToBounds()
            .graphicsLayer { alpha = if (dragging) 0.95f else 0.4f; compositingStrategy = CompositingStrategy.Offscreen }
            .drawWithFade(),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier = Modifier.offset(y = (-offset).toFloat().dp).width(RULER_WIDTH.dp),
            verticalArrangement = Arrangement.spacedBy(4.5f.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Twelve marks span 67.5 dp, more than the tallest ruler, so clipping always leaves
            // marks filling the height after the shift.
            repeat(RULER_MARKS) {
                Box(Modifier.size(RULER_WIDTH.dp, RULER_MARK.dp).background(theme.ink))
            }
        }
    }
}

private fun Modifier.drawWithFade(): Modifier = this.drawWithContent {
    // DstIn keeps the drawn marks only where the gradient is opaque, so marks fade out toward the
    // top and bottom ends.
    drawContent()
    // Fades the top and bottom edges.
    drawRect(
        brush = Brush.verticalGradient(
            listOf(Color.Transparent, Color.Black, Color.Black, Color.Transparent),
        ),
        blendMode = BlendMode.DstIn,
    )
}

@Composable
private fun Delta(field: LedgerField, change: Double, modifier: Modifier) {
    val theme = LocalLedgerTheme.current
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        Box(
            modifier = modifier
                .background(theme.brand, CircleShape)
                .padding(horizontal = DELTA_PAD_X.dp, vertical = DELTA_PAD_Y.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            LedgerText(
                text = (if (change > 0) "+" else "−") + LedgerNumber.format(field, abs(change)),
                sp = DELTA_SIZE,
                weight = LedgerWeight.BOLD,
                color = Color.Black,
                tnum = true,
            )
        }
    }
}
