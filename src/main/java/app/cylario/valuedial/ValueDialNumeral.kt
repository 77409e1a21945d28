/*
 * Draws a dial's numeric readout. DialNumeral rolls the whole digits and, if there is a fraction,
 * adds a fixed-width, blurred and faded fraction after them. DialFigureRow puts that numeral in a
 * custom layout with a rule and two copies of the unit. All sizes come from DialMeasure as Float
 * values that are used as dp. `lift` runs from 0 to 1 and drives a crossfade from the left unit
 * and rule to a unit centred below, shifting the figures as it goes.
 */
package app.cylario.valuedial

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth
import androidx.compose.ui.unit.dp

/**
 * The numeral. The whole part is rolled first; the fraction, when present,
 * follows it, blurred and faded by `opacity`.
 */
@Composable
internal fun DialNumeral(
  digits: DialDigits,
  value: Double,
  size: Float,
  color: Color,
  measure: DialMeasure,
  scale: Float,
  opacity: Float,
  rolling: Boolean,
  quick: Boolean,
) {
  val density = LocalDensity.current
  // The negative spacing makes the whole part and the fraction overlap by 5% of size times scale,
  // for example -2dp when size is 40 and scale is 1.
  Row(
    horizontalArrangement = Arrangement.spacedBy((DialFigure.TRACKING * size * scale).dp),
    verticalAlignment = Alignment.Top,
  ) {
    DialRoll(digits.whole, value, size, color, measure.faces, rolling, quick)
    if (digits.fraction.isNotEmpty()) {
      // The fraction box is as wide as the fraction's advance times `scale`,
      // whatever the rolled content measures.
      val width = measure.advance(digits.fraction, size) * scale
      // The content is measured without limits, but the box reports only the advance width, so
      // anything wider draws past it. The blur grows as opacity falls: with size 40 it is 4.8dp at
      // opacity 0 and 0dp at opacity 1.
      Box(
        modifier = Modifier
          .layout { measurable, _ ->
            val placeable = measurable.measure(Constraints())
            layout(with(density) { width.dp.roundToPx() }, placeable.height) { placeable.place(0, 0) }
          }
          .blur((DialFigure.INK_BLUR * size * (1f - opacity)).dp)
          .graphicsLayer { this.alpha = opacity },
        contentAlignment = Alignment.TopStart,
      ) {
        DialRoll(digits.fraction, value, size, color, measure.faces, rolling, quick)
      }
    }
  }
}

/**
 * Numeral, rule and unit laid out together. The rule spans the numeral's
 * width, and the unit crossfades between a place left of the figures and one
 * centred under them as `lift` changes.
 */
@Composable
internal fun DialFigureRow(
  digits: DialDigits,
  value: Double,
  unit: String,
  size: Float,
  colors: DialColors,
  measure: DialMeasure,
  lift: Float,
  scale: Float,
  opacity: Float,
  rolling: Boolean,
  quick: Boolean = false,
  modifier: Modifier = Modifier,
) {
  val density = LocalDensity.current
  // This works out to size / 7, so 4 for a size of 28.
  val ruleGap = DialFigure.UNIT_GAP_SHARE * size
  val unitStyle = TextStyle(
    color = colors.unit,
    fontSize = with(density) { (DialFigure.UNIT_SHARE * size).dp.toSp() },
    fontFamily = measure.faces.unitFamily,
  )
  val unitWidth = measure.unitWidth(unit, size)
  val unitAscent = measure.unitAscent(size)
  val digitAscent = measure.digitsAscent(size)
  val ruleTop = measure.ruleLift(size)
  // The policy is rebuilt whenever one of these keys changes, and the dp lambda rounds a Float dp
  // value to pixels.
  val policy = remember(density, lift, unitWidth, ruleGap, ruleTop, digitAscent, unitAscent) {
    val dp: (Float) -> Int = { with(density) { it.dp.roundToPx() } }
    MeasurePolicy { measurables, constraints ->
      val anyConstraints = Constraints()
      // The indices follow the content order: numeral, rule box, left unit, centred unit.
      // Reordering the content would place the wrong children.
      val figuresPlaceable = measurables[0].measure(anyConstraints)
      // The rule box has no size of its own, so these fixed constraints make it exactly as wide as
      // the numeral and 3.5dp tall.
      val rulePlaceable = measurables[1].measure(
        Constraints.fixed(figuresPlaceable.width, dp(DialFigure.RULE_HEIGHT)),
      )
      val unitA = measurables[2].measure(anyConstraints)
      val unitB = measurables[3].measure(anyConstraints)
      // With a unit width of 20 and a gap of 4, the shift is 12dp at lift 0 and 0 at lift 1.
      val offset = dp((1f - lift) * (unitWidth + ruleGap) / 2f)
      // Only the figures set the size, so the shifted figures and both units can draw outside
      // these bounds.
      val width = constraints.constrainWidth(figuresPlaceable.width)
      val height = constraints.constrainHeight(figuresPlaceable.height)
      layout(width, height) {
        figuresPlaceable.place(offset, 0)
        rulePlaceable.place(offset, height - dp(ruleTop) - rulePlaceable.height)
        // The left unit ends one gap before the figures, with its top aligned by the ascent
        // difference. It slides 10dp down as it fades out.
        val xA = offset - dp(unitWidth + ruleGap)
        unitA.place(xA, dp(digitAscent - unitAscent) + dp(lift * DialFigure.UNIT_DRIFT))
        // The centred unit's middle sits 1dp above the bottom edge. At lift 0 it is 10dp lower and
        // rises as it fades in.
        unitB.place(
          x = offset + (figuresPlaceable.width - unitB.width) / 2,
          y = height + dp(DialFigure.UNIT_DROP) - unitB.height / 2 + dp((1f - lift) * DialFigure.UNIT_DRIFT),
        )
      }
    }
  }
  Layout(
    modifier = modifier,
    measurePolicy = policy,
    content = {
      DialNumeral(digits, value, size, colors.figure, measure, scale, opacity, rolling, quick)
      Box(
        modifier = Modifier
          .graphicsLayer { this.alpha = 1f - lift }
          .background(colors.brand, CircleShape),
      )
      BasicText(unit, Modifier.graphicsLayer { this.alpha = 1f - lift }, unitStyle)
      BasicText(unit, Modifier.graphicsLayer { this.alpha = lift }, unitStyle)
    },
  )
}
