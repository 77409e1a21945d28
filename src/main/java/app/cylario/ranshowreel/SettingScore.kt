/*
 * Sets the moments of the showreel animation as points on one progress scale, so each piece can
 * test the same progress value against its beats. The scale runs past 1.0, up to SHEEN_END at
 * 1.94.
 */
package app.cylario.ranshowreel

/**
 * Entries are grouped by piece rather than sorted by time, so read the values, not the order, to
 * find what follows what.
 */
object SettingScore {
  // ── The beats (progress moments). ─
  const val DROP_START        = 0.05   // first plates begin falling
  /**
   * This is a distance, not a progress moment.
   */
  const val DROP_HEIGHT       = 210.0  // how far above its resting place each piece starts falling
  const val IMPACT            = 0.24   // plates land
  /**
   * The dip spans 0.12 of progress and crosses 1.0.
   */
  const val DIP_START         = 0.96   // near-dip begins
  const val DIP_END           = 1.08   // …and ends
  const val SPLAT             = 0.27   // impact pop inside the impact beat
  /**
   * This is a span, not a moment: a pop begun at SPLAT 0.27 ends at 0.51.
   */
  const val POP_LENGTH        = 0.24   // length of a landing pop
  const val PRESS_END         = 1.26   // the convergence lands: every piece at its resting place, square
  const val BAR_OUT           = 0.90   // the bar sweeps off before the press
  const val WIND_UP           = 0.58   // wind-up begins
  const val CUTLERY_TURN      = 0.64   // knife and fork start swinging in
  const val CUTLERY_EDGE      = 0.73   // …and are edge-on (the wrong way)
  const val CUTLERY_TURNED    = 0.82   // …and turned square (the right way)
  const val RING_DRAW         = 0.30   // answer ring intro
  const val RING_DRAWN        = 0.50   // answer ring: fully drawn
  const val WELL_SPREAD       = 0.42   // wells have spread
  const val BIG_STAR_LANDS    = 1.50   // big gold star lands: pop + flash
  const val SMALL_STAR_LANDS  = 1.60   // small gold star lands: pop + flash
  const val SHEEN_START       = 1.62   // sheen sweep begins
  const val SHEEN_END         = 1.94   // sheen sweep ends
  const val LETTERS_START     = 1.44   // letters drop in
  const val LETTERS_END       = 1.60   // …and press in
  /**
   * The split window, 1.34–1.46, overlaps the letters, which start at 1.44.
   */
  const val SPLIT_START       = 1.34   // split begins
  const val SPLIT_END         = 1.46   // …and ends
  const val OUTER_PLATES_FLY  = 1.27   // outer plates begin their exit
  /**
   * Starts at 1.20, before PRESS_END at 1.26, so the parting overlaps the press.
   */
  const val PART_START        = 1.20   // big half enlarges + tilts
  const val PART_END          = 1.40   // big half lands
  const val REP_END           = 1.42   // small replacement plate is in place
  const val RIM_SETTLED       = 0.52   // the rim has settled
  const val CLACK             = 0.92   // the knife + fork clack
  const val SHOCKWAVE_GONE    = 0.66   // the ring's expanding wave has gone
  const val EDGE_ON           = 0.80   // knife + fork are edge-on
  /**
   * Shares 0.66 with SHOCKWAVE_GONE.
   */
  const val FLIP_START        = 0.66   // the plates begin to flatten
  const val RISE_START        = 1.18   // the rising phase opens
  const val RISE_END          = 1.36   // …and the held height is reached
}
