/*
 * Groups the pair row's Float layout sizes with one Long timing constant, HOME_LANDING_MS, all
 * internal to this module.
 */
package app.cylario.focuscarousel

/** Layout and timing constants of the pair row. */
internal object PairRow {
  const val HEIGHT = 62f
  const val GAP = 9f
  const val PAD_X = 13f
  const val FIGURE = 23f
  const val MARK = 30f
  const val VALUE = 60f
  const val RADIUS = 22f
  const val HOME_LANDING_MS = 330L
  const val FLIGHT_ROOM = 200f
}
