/*
 * Converts drag distance into values, settles them onto the step grid within bounds, and formats
 * them. raw follows the finger with a softened floor, snap settles the result, and display and
 * digits turn it into text. widest gives the worst-case figure, so text can be sized once for the
 * whole field.
 */
package app.cylario.valuedial

import java.util.Locale
import kotlin.math.abs
import kotlin.math.floor

/**
 * A slide's arithmetic without the screen: how a distance along it becomes a value, which step a
 * value rests on, and how those values are written out.
 */
internal class DialField(
  val step: Double,
  val pxPerStep: Double,
  val minValue: Double,
  val maxValue: Double,
  /** Fraction digits shown at the current scale. */
  val decimals: Int,
) {

  /** The value [dx] past [base], softened once it drops below [minValue]. */
  fun raw(base: Double, dx: Double): Double {
    // Step 0.5 with 20 px per step, base 10 and dx 60 gives 10 + 3 × 0.5 = 11.5.
    val unclamped = base + dx / pxPerStep * step
    // Below the floor only a quarter of the overshoot counts: with min 0, an unclamped −4 becomes
    // −1. There is no such give above maxValue.
    if (unclamped < minValue) return minValue + (unclamped - minValue) * FLOOR_RESISTANCE
    return unclamped
  }

  /** A value settled onto this field: on a step, inside its bounds, with a negative zero settled as zero. */
  fun snap(value: Double): Double {
    // Step 0.25 and value 1.13: 1.13 / 0.25 = 4.52, which rounds to 5, giving 1.25 before
    // clamping.
    val grid = (roundAway(value / step) * step).coerceAtLeast(minValue).coerceAtMost(maxValue)
    // -0.0 == 0.0 holds for Doubles, so a negative zero is replaced with a positive zero and never
    // prints as "-0".
    return if (grid == 0.0) 0.0 else grid
  }

  /** Rounds halves away from zero, so negative values round the same way as positive ones. */
  private fun roundAway(value: Double): Double =
    if (value >= 0) floor(value + 0.5) else -floor(-value + 0.5)

  /** The figure as it is shown: at full scale, or as much fraction as the value actually has. */
  fun display(value: Double, sliding: Boolean): String = display(value, decimals, sliding)

  /**
   * The field's widest figure: the longer of its two bounds, with every digit written as '0' and
   * its fraction shown, so a width fit with [DialMeasure.fit] holds for any value in the field.
   */
  val widest: DialDigits
    get() {
      fun span(digits: DialDigits) = digits.whole.length + digits.fraction.length
      val lower = digits(snap(minValue), decimals, true)
      val upper = digits(snap(maxValue), decimals, true)
      // Replaces digits with '0' and keeps signs and the point, so the measured width depends only
      // on the figure's layout.
      val zeroed = { text: String -> text.map { if (it.isDigit()) '0' else it }.joinToString("") }
      // On a tie, the figure from maxValue is used.
      val wider = if (span(lower) > span(upper)) lower else upper
      return DialDigits(zeroed(wider.whole), zeroed(wider.fraction), true)
    }

  companion object {
    private const val FLOOR_RESISTANCE = 0.25

    /**
     * Whether [value] is whole, allowing for the error a stepped value carries: 30 × 0.1 gives
     * 3.0000000000000004, which counts.
     */
    fun isWhole(value: Double): Boolean = abs(value - Math.rint(value)) < 1e-9

    fun display(value: Double, decimals: Int, sliding: Boolean): String =
      when {
        // With decimals 2, 3.0 shows as "3" at rest but "3.00" while sliding; 3.5 shows "3.50"
        // either way.
        decimals <= 0 -> "%.0f".format(Locale.US, value)
        sliding -> "%.${decimals}f".format(Locale.US, value)
        isWhole(value) -> "%.0f".format(Locale.US, value)
        else -> "%.${decimals}f".format(Locale.US, value)
      }

    fun digits(value: Double, decimals: Int, showsZero: Boolean): DialDigits {
      val text = display(value, decimals, sliding = true)
      val point = text.indexOf('.')
      // Without a point there is no fraction to show.
      if (point < 0) return DialDigits(text, "", showsFraction = false)
      // The fraction keeps its leading point: "12.50" splits into "12" and ".50".
      return DialDigits(
        text.substring(0, point),
        text.substring(point),
        showsFraction = showsZero || !isWhole(value),
      )
    }
  }
}
