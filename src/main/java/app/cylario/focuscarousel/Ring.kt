/*
 * Holds the ring's Float sizes plus Int-typed INK_MS and DRAIN_MS, unlike PairRow's Long timing
 * constant.
 */
package app.cylario.focuscarousel

/** Sizes and timings of the ring. */
internal object Ring {
  const val SIZE = 132f
  const val STROKE = 7.7f
  const val INK_MS = 300
  const val DRAIN_MS = 980
  const val CAPTION_RISE = 4f
  const val ROW_GAP = 18f
  const val SIDE_GAP = 9f
  const val CLOCK_LINE = 43f
  const val INSET = 6.6f
}
