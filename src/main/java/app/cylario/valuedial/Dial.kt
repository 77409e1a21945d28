/*
 * Holds fixed sizes and ink strengths for the ruler's marks, centre pin and labels. Heights and
 * widths share one unit, and each ink is a 0-to-1 strength.
 */
package app.cylario.valuedial

/** The markings the dial draws against the value line: how far they reach, their sizes and their ink. */
internal object Dial {

  /** How far the marks reach along the ruler. */
  const val REACH = 190f

  /** The halo's ink in dark and in light themes. */
  const val HALO_DARK = 0.16f
  const val HALO_LIGHT = 0.26f

  const val MAJOR_HEIGHT = 22f
  const val MAJOR_INK = 0.6f
  const val MINOR_HEIGHT = 14f
  const val MINOR_INK = 0.34f

  const val EDGE_ROOM = 24f

  const val PIN_WIDTH = 3f
  const val PIN_HEIGHT = 30f

  const val MARK_WIDTH = 2f

  /** How far the marks rise. */
  const val MARK_LIFT = 3f

  const val LABEL_INK = 0.6f
  /**
   * Labels start half a unit below the bottom of a major mark.
   */
  const val LABEL_DROP = MAJOR_HEIGHT + 0.5f
}
