/*
 * Renders the dial's current figure so that flight motion is applied only while drawing, and the
 * surrounding layout never shifts. RulerFigure blends a flight's target scale and offset by
 * progress. It adds optional drag handling and accessibility semantics, and stacks a transparent
 * sizer row beneath the visible row. rulerFigureSlot measures that content without limits and
 * shrinks it to fit the incoming width, down to a fixed floor.
 */
package app.cylario.valuedial

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.layout
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.setProgress
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.Constraints

/**
 * The figure's travel renderer. The figure is transformed only in GRAPHICS space —
 * `graphicsLayer` translation + scale — so moving it never changes the layout around it.
 *
 * Scale and translation are read from [RulerFlight] and interpolated by [progress]; the
 * translation is only applied when the figure comes from the shelf and motion is not reduced.
 * An invisible sizer row laid out with the widest digits keeps the slot width stable.
 */
@Composable
internal fun RulerFigure(
    state: RulerState,
    colors: DialColors,
    measure: DialMeasure,
    flight: RulerFlight,
    progress: Float,
    dress: Float,
    away: Boolean,
    fadeAlpha: Float,
    draggable: Boolean,
    reduceMotion: Boolean,
    density: Float,
) {
        val props = state.props
        // Inverse of progress, clamped: progress 0 gives 1, progress 0.25 gives 0.75, and any
        // progress at or above 1 gives 0.
        val settle = (1f - progress).coerceIn(0f, 1f)
        val travels = flight.fromShelf && !reduceMotion
        val digits = DialField.digits(state.figureValue, props.decimals, true)
        // For example, 3.0 counts as whole and 3.5 does not; only whole values let settle and
        // dress reach the visible row.
        val isWhole = DialField.isWhole(state.figureValue)
        val shownValue = state.shownValue

        Box(
            modifier = Modifier
                .rulerFigureSlot()
                .graphicsLayer {
                    if (!reduceMotion) {
                        // Linear blend from identity to the flight scale: flight.scale 1.5 at
                        // progress 0.4 gives 1.2. Under reduced motion, the layer keeps its default
                        // scale of 1.
                        val scale = (flight.scale - 1f) * progress + 1f
                        scaleX = scale
                        scaleY = scale
                    }
                    if (travels) {
                        // The offset is multiplied by density as well as progress, so
                        // progress 0 leaves the figure in place.
                        translationX = flight.offsetX * progress * density
                        translationY = flight.offsetY * progress * density
                    }
                    alpha = fadeAlpha
                }
                .then(
                    if (draggable) {
                        // When not draggable, an empty Modifier leaves the chain unchanged.
                        Modifier.rulerDrag(state, density)
                    } else {
                        Modifier
                    }
                )
                .semantics {
                    contentDescription = props.label
                    // Semantics report shownValue rather than figureValue, for both the spoken
                    // state and the range position.
                    stateDescription = state.dial.display(shownValue, false)
                    progressBarRangeInfo = ProgressBarRangeInfo(
                        shownValue.toFloat(),
                        props.minValue.toFloat()..props.maxValue.toFloat(),
                    )
                    // Accessibility adjustments are snapped by the dial before being committed,
                    // and the action reports success.
                    setProgress { value ->
                        state.commit(state.dial.snap(value.toDouble()))
                        true
                    }
                },
            contentAlignment = Alignment.Center,
        ) {
            // Invisible sizer: reserves the width of the widest possible figure.
            DialFigureRow(
                state.dial.widest,
                props.maxValue,
                props.unit,
                RulerStyle.FIGURE_SIZE,
                colors,
                measure,
                1f,
                1f,
                0f,
                false,
                modifier = Modifier.graphicsLayer { alpha = 0f },
            )
            // Fractional values pass 1f for both settle-driven arguments and the dress. The
            // animation flag is on only when the figure is neither away nor under reduced motion.
            DialFigureRow(
                digits,
                state.figureValue,
                props.unit,
                RulerStyle.FIGURE_SIZE,
                colors,
                measure,
                settle,
                if (isWhole) settle else 1f,
                if (isWhole) dress.coerceIn(0f, 1f) else 1f,
                !away && !reduceMotion,
                state.paced != null,
            )
        }
}

// Measures the figure unconstrained and, if it is wider than the slot, scales it down
// (to no less than 0.68) around its centre.
private fun Modifier.rulerFigureSlot(): Modifier =
    this.layout { measurable, constraints ->
        val placeable = measurable.measure(Constraints())
        // Measuring with unbounded Constraints yields the content's natural width, even when it
        // exceeds the slot.
        val unscaledWidth = placeable.width
        val maxWidth = constraints.maxWidth
        // Unbounded incoming width skips scaling entirely.
        val scale = if (maxWidth != Constraints.Infinity && unscaledWidth > maxWidth) {
            // With maxWidth 200, a 250-wide figure scales to 0.8. A 400-wide one would give 0.5
            // but is held at 0.68, so it still overflows at 272.
            maxOf(RulerStyle.FIGURE_MIN_SCALE, maxWidth.toFloat() / unscaledWidth)
        } else {
            1f
        }
        val scaledWidth = (unscaledWidth * scale).toInt()
        layout(scaledWidth, placeable.height) {
            // The layer scales about its centre, so shifting by half the width difference (250 to
            // 200 gives x = -25) lines the shrunk content up with the reported box.
            placeable.placeWithLayer(
                x = (scaledWidth - unscaledWidth) / 2,
                y = 0,
                layerBlock = {
                    scaleX = scale
                    scaleY = scale
                },
            )
        }
    }
