/*
 * Fixed proportions for laying out the dial's number. Shares scale with the figure's size, while
 * plain lengths stay fixed.
 */
package app.cylario.valuedial

/** The proportions of the dial's figure: the number, its unit, and the rule beneath them. */
internal object DialFigure {
  /** The gap between the number and its unit, as a share of the figure's size. */
  const val UNIT_GAP_SHARE = 2f / 14f

  /**
   * DialMeasure.ruleLift subtracts the rule's height and gap from the digits' descent.
   */
  const val RULE_HEIGHT = 3.5f
  const val RULE_GAP = 8.5f

  const val INK_BLUR = 0.12f

  const val LINE_BOX = 1.252f

  /** The unit's text size, as a share of the figure's size. */
  const val UNIT_SHARE = 0.32142857f

  /** The spacing between the digits, as a share of the figure's size. */
  const val TRACKING = -0.05f

  const val UNIT_DROP = -1f

  const val UNIT_DRIFT = 10f
}
