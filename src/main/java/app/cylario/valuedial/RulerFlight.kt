/*
 * Works out where the dial's figure starts its flight: the offset from its resting centre on the
 * dial to the centre of an origin rectangle given in props, and the scale that makes it match the
 * origin's text size and width.
 */
package app.cylario.valuedial

import androidx.compose.ui.geometry.Rect

/**
 * Where a caption flies from: the offset of its origin from the dial's figure and the scale it
 * stands at there. Without an origin, it stays in place.
 */
internal class RulerFlight(
  /** Where the origin is, measured from where the figure sits on the dial. */
  val offsetX: Float,
  val offsetY: Float,
  val scale: Float,
  /** Whether the flight has an origin at all. */
  val fromShelf: Boolean,
) {
  companion object {
    /** Locates the origin of the figure and the scale it must stand at there. */
    fun of(props: ValueRulerProps, frame: Rect, measure: DialMeasure, shown: Double): RulerFlight {
      // Without an origin width or size, the flight has zero offset, scale 0.9 and no origin.
      if (props.originWidth <= 0 || props.originSize <= 0) return RulerFlight(0f, 0f, 0.9f, false)
      // The figure sits centred in the row above the track, so its centre is the row's middle.
      val dropY = frame.bottom - props.trackBottom.toFloat() - RulerStyle.TRACK_HEIGHT - RulerStyle.STACK_GAP
      // Half the row height above dropY is the figure's resting centre.
      val captionY = dropY - RulerStyle.ROW_HEIGHT / 2f
      val size = props.originSize.toFloat()
      val digits = DialField.digits(shown, props.decimals, false)
      // Origin size over 56, shrunk further if the figure overflows the origin width: size 28 that
      // fits gives 0.5.
      val scale = size / RulerStyle.FIGURE_SIZE * measure.fit(digits, props.unit, size, props.originWidth.toFloat())
      // Both offsets run from the figure's resting centre to the origin rectangle's centre.
      return RulerFlight(
        offsetX = (props.originX + props.originWidth / 2).toFloat() - frame.center.x,
        offsetY = (props.originY + props.originHeight / 2).toFloat() - captionY,
        scale = scale,
        fromShelf = true,
      )
    }
  }
}
