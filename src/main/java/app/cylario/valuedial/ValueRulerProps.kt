package app.cylario.valuedial

import expo.modules.kotlin.views.ComposeProps

// Props from JS.
data class ValueRulerProps(
  val open: Boolean = false,
  val value: Double = 0.0,
  val committed: Double? = null,
  val label: String = "",
  val unit: String = "",
  val decreaseLabel: String = "",
  val increaseLabel: String = "",
  val step: Double = 0.5,
  val nudge: Double = 2.5,
  val tick: Double = 2.5,
  val pxPerStep: Double = 8.0,
  val minValue: Double = 0.0,
  val maxValue: Double = 999.0,
  val major: Double = 10.0,
  val decimals: Int = 0,
  val trackBottom: Double = 120.0,
  val originX: Double = 0.0,
  val originY: Double = 0.0,
  val originWidth: Double = 0.0,
  val originHeight: Double = 0.0,
  val originSize: Double = 0.0,
) : ComposeProps
