/*
 * Pairs two body frames with the fixed left edge and the tail placement shared by both.
 */
package app.cylario.quoteglass

internal data class QuoteBubbleGeometry(
  val reach: Float,
  val from: QuoteBubbleFrame,
  val to: QuoteBubbleFrame,
  val tailY: Float,
  val tailWidth: Float,
  val tailHeight: Float,
)
