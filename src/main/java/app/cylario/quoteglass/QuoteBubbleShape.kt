/*
 * Builds a speech-bubble outline whose rounded body morphs between two frames as progress runs
 * from 0 to 1, with a tail pointing out of the left edge. createOutline calls path(), which
 * interpolates the body, then traces it clockwise from the top-left along flattened arcs, detours
 * through the tail on the left side and closes over the top-left corner. The path is built in
 * unscaled units and then multiplied by density, so the geometry is in dp and the size argument is
 * ignored.
 */
package app.cylario.quoteglass

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Matrix
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import kotlin.math.asin
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

internal class QuoteBubbleShape(
  private val geometry: QuoteBubbleGeometry,
  private val progress: Float,
) : Shape {
  override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline =
    Outline.Generic(path().apply {
      transform(Matrix().apply { scale(density.density, density.density) })
    })

  /** Rounded rectangle starting at reach, with a rounded tail reaching out from its left edge. */
  private fun path(): Path {
    val from = geometry.from
    val to = geometry.to
    val width = mix(from.width, to.width, span(progress, 0f, LEAD))
    val height = mix(from.height, to.height, span(progress, 1f - LEAD, 1f))
    val radius = mix(from.radius, to.radius, span(progress, 1f - LEAD, 1f))
    val right = geometry.reach + width
    val top = mix(from.top, to.top, span(progress, 1f - LEAD, 1f))
    val bottom = top + height
    // Capping the radius at half of each side keeps opposite corner arcs from overlapping.
    val r = max(0f, minOf(radius, height / 2f, width / 2f))
    val tailTop = geometry.tailY
    val tailBottom = tailTop + geometry.tailHeight
    return Path().apply {
      // Starts just past the top-left corner, which the final arc draws to close the loop.
      moveTo(geometry.reach + r, top)
      lineTo(right - r, top)
      arc(right - r, top + r, r, 270f, 360f)
      lineTo(right, bottom - r)
      arc(right - r, bottom - r, r, 0f, 90f)
      lineTo(geometry.reach + r, bottom)
      // When the tail's bottom lies in the bottom-left corner band, the corner arc stops where its
      // height equals tailBottom. For example, with r 10, bottom − r 50 and tailBottom 55, asin
      // 0.5 gives a stop at 150°, and bottomJoin.x is reach + 1.34.
      val tailBottomInCorner = tailBottom > bottom - r
      val startAngle = if (tailBottomInCorner) {
        // The clamp to 1 gives 90° when the tail sits below the body, so no arc is drawn. The
        // 0.001 floor avoids dividing by a zero radius.
        180f - degrees(asin(min(1f, (tailBottom - (bottom - r)) / max(r, 0.001f))))
      } else {
        180f
      }
      arc(geometry.reach + r, bottom - r, r, 90f, startAngle)
      val bottomJoin = Offset(if (tailBottomInCorner) geometry.reach + r + r * cos(radians(startAngle)) else geometry.reach, tailBottom)
      // Otherwise the corner ends at the left edge, and the path runs straight along it to
      // tailBottom.
      if (!tailBottomInCorner) lineTo(bottomJoin.x, bottomJoin.y)
      val base = Offset(geometry.reach - geometry.tailWidth, tailTop + geometry.tailHeight * .57f)
      val bottomCorner = Offset(
        base.x + geometry.tailWidth * .67f,
        tailTop + geometry.tailHeight * .43f,
      )
      val toBottomJoin = direction(base, bottomJoin)
      val toBottom = direction(base, bottomCorner)
      // Rounds off the tail's outer point base: the line stops TIP_RADIUS short of it, and a curve
      // with base as its control resumes TIP_RADIUS toward bottomCorner.
      lineTo(base.x + toBottomJoin.x * TIP_RADIUS, base.y + toBottomJoin.y * TIP_RADIUS)
      quadraticTo(base.x, base.y, base.x + toBottom.x * TIP_RADIUS, base.y + toBottom.y * TIP_RADIUS)
      // Mirrors the bottom case: if tailTop is in the top-left band, the tail rejoins the corner
      // arc at an angle between 180° and 270°, and the clamp to −1 gives 270° above the body.
      val tailTopInCorner = tailTop < top + r
      val tailAngle = if (tailTopInCorner) {
        180f - degrees(asin(maxOf(-1f, (tailTop - (top + r)) / max(r, 0.001f))))
      } else {
        180f
      }
      val topJoin = Offset(
        if (tailTopInCorner) geometry.reach + r + r * cos(radians(tailAngle)) else geometry.reach,
        tailTop,
      )
      quadraticTo(bottomCorner.x, bottomCorner.y, topJoin.x, topJoin.y)
      if (!tailTopInCorner) lineTo(geometry.reach, top + r)
      arc(geometry.reach + r, top + r, r, if (tailTopInCorner) tailAngle else 180f, 270f)
      close()
    }
  }

  /**
   * Appends line segments of at most 3° each and at least two in total, measuring angles with y
   * pointing down, so 90° is the bottom. Only segment ends are added, so the path must already sit
   * at the start angle. For example, 270→360 adds 30 lines. A zero radius or an empty range adds
   * nothing.
   */
  private fun Path.arc(centerX: Float, centerY: Float, r: Float, start: Float, end: Float) {
    if (r <= 0f || end <= start) return
    val steps = max(2, ceil((end - start) / 3f).toInt())
    repeat(steps) { index ->
      val angle = radians((index + 1) * (end - start) / steps + start)
      lineTo(centerX + r * cos(angle), centerY + r * sin(angle))
    }
  }

  /**
   * Flooring the length at 0.001 makes coincident points give a zero vector instead of NaN.
   */
  private fun direction(a: Offset, b: Offset): Offset {
    val x = b.x - a.x
    val y = b.y - a.y
    val length = max(0.001f, sqrt(x * x + y * y))
    return Offset(x / length, y / length)
  }
}
