/*
 * Measures the dial's text with Android Paint. Each call builds a fresh Paint at pixel size, dp ×
 * density, and divides results back by density. width adds the whole part, the shown fraction, a
 * size-scaled gap and the unit. fit turns that width into a shrink factor for the available room.
 */
package app.cylario.valuedial

import android.graphics.Paint

/** Measures the dial's figure in its two faces, in density-independent units. */
internal class DialMeasure(val faces: DialFaces, private val density: Float) {
  /** A paint set to the digits' face at [size]. */
  private fun digitsPaint(size: Float): Paint =
    Paint().apply {
      typeface = faces.digits
      textSize = size * density
    }

  /** A paint set to the unit's face, at its share of [size]. */
  private fun unitPaint(size: Float): Paint =
    Paint().apply {
      typeface = faces.unit
      // At size 56 the unit text is set at 18 dp.
      textSize = size * DialFigure.UNIT_SHARE * density
    }

  /** One digit's advance at [size]. */
  fun glyph(digit: Char, size: Float): Float = digitsPaint(size).measureText(digit.toString()) / density

  /** A run's width: each glyph's own advance, with the tracking between the glyphs. */
  fun advance(text: String, size: Float): Float {
    if (text.isEmpty()) return 0f
    val paint = digitsPaint(size)
    // Tracking is negative, so each gap between glyphs pulls them closer: three glyphs at size 56
    // lose 2 × 2.8 = 5.6.
    return text.sumOf { (paint.measureText(it.toString()) / density).toDouble() }.toFloat() +
      DialFigure.TRACKING * size * (text.length - 1)
  }

  /** The unit's own ink width at [size]. */
  fun unitWidth(unit: String, size: Float): Float = unitPaint(size).measureText(unit) / density

  /** The unit face's ascent at [size]. */
  fun unitAscent(size: Float): Float = -unitPaint(size).fontMetrics.ascent / density

  /** The digits face's ascent at [size]. */
  fun digitsAscent(size: Float): Float = -digitsPaint(size).fontMetrics.ascent / density

  /** The whole line height of the digits' face at [size]. */
  fun digitsHeight(size: Float): Float {
    val metrics = digitsPaint(size).fontMetrics
    // Paint's ascent is negative, so descent minus ascent is the full line height.
    return (metrics.descent - metrics.ascent) / density
  }

  /** How far the rule sits above the bottom of the digits' line: the descent less the rule's gap and height. */
  fun ruleLift(size: Float): Float =
    digitsHeight(size) - digitsAscent(size) - DialFigure.RULE_GAP - DialFigure.RULE_HEIGHT

  /** The whole figure's width: the number, its fraction when shown, the gap and the unit. */
  fun width(figure: DialDigits, unit: String, size: Float): Float {
    // The extra tracking joins the fraction's first glyph to the whole part's last, as if they
    // formed one run.
    val tail = if (figure.showsFraction) advance(figure.fraction, size) + DialFigure.TRACKING * size else 0f
    return advance(figure.whole, size) + tail + DialFigure.UNIT_GAP_SHARE * size + unitWidth(unit, size)
  }

  /**
   * The scale a figure stands at so it fits a [room]: the factor by which the size must come down,
   * or one where nothing needs to give.
   */
  fun fit(figure: DialDigits, unit: String, size: Float, room: Float): Float {
    val width = width(figure, unit, size)
    // Width 300 in a room of 240 gives 0.8. A room of zero or less leaves the scale at 1.
    return if (room > 0f && width > room) room / width else 1f
  }
}
