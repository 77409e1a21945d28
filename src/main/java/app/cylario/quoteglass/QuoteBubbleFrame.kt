/*
 * Holds one bubble body's width, height, corner radius and top edge, in units later scaled by
 * screen density.
 */
package app.cylario.quoteglass

internal data class QuoteBubbleFrame(
  val width: Float,
  val height: Float,
  val radius: Float,
  val top: Float,
)
