/*
 * Props for the quote bubble: the pill, tail and card sizes in dp, whether the card has arrived,
 * and the surface variant and tint, each with a default.
 */
package app.cylario.quoteglass

import expo.modules.kotlin.views.ComposeProps

data class QuoteGlassProps(
  val reach: Double = 0.0,
  val pillWidth: Double = 0.0,
  val pillHeight: Double = 0.0,
  val pillRadius: Double = 0.0,
  val tailTop: Double = 0.0,
  val tailHeight: Double = 0.0,
  val tailWidth: Double = 0.0,
  val bodyWidth: Double = 0.0,
  val bodyHeight: Double = 0.0,
  val cornerRadius: Double = 0.0,
  val arrived: Boolean = false,
  val variant: String = "",
  val tintAlpha: Double = 0.0,
  val tintHex: String = "",
) : ComposeProps
