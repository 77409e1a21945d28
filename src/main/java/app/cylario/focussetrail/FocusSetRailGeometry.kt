/*
 * Computes the widths and fills of the set rail's cells from a fractional pager position.
 * stretchWeight turns the position into each cell's share of the stretch. segmentWidth spends that
 * share of the leftover width, and closedFill uses it to raise the cell's alpha. fitScale shrinks
 * cells when the row would overflow, and stretchAt interpolates a per-round value at a fractional
 * index.
 */
package app.cylario.focussetrail

import androidx.compose.ui.graphics.Color
import kotlin.math.floor

/** Sizes and fills of the set rail's cells. */
internal object FocusSetRailGeometry {
  /**
   * How much of the stretch a segment owns. At a negative [position] only the item with
   * [stretchId] owns it; otherwise it is shared between the two rounds around [position], with
   * working rounds counted after the [prepCount] prep rounds.
   */
  fun stretchWeight(item: FocusSetRailItem, position: Double, stretchId: String?, prepCount: Int): Float {
    if (position < 0.0) return if (item.id == stretchId) 1f else 0f
    val from = floor(position)
    val fraction = (position - from).toFloat()
    // Prep cells keep their own round number, and any other lane is shifted by prepCount. With 2
    // prep rounds, round 0 of the other lane sits at boundary 2.
    val boundary = if (item.lane == "prep") item.round else item.round + prepCount
    // For example, position 2.25 gives weight 0.75 to the cell at boundary 2 and 0.25 to the one
    // at boundary 3, and every other cell gets 0.
    return when (boundary.toDouble()) {
      from -> 1f - fraction
      from + 1.0 -> fraction
      else -> 0f
    }
  }

  /**
   * The scale, at most 1, at which every cell plus one extra base width and all gaps fit in
   * [availableWidth].
   */
  fun fitScale(
    availableWidth: Float,
    baseWidth: Float,
    prepCount: Int,
    workingCount: Int,
    gap: Float,
    groupGap: Float,
  ): Float {
    val total = prepCount + workingCount
    if (total <= 0 || availableWidth <= 0f) return 1f
    // The group gap counts only when both lanes have cells, and ordinary gaps fall between
    // neighbours within each lane.
    val group = if (prepCount == 0 || workingCount == 0) 0f else groupGap
    val gaps = group + (maxOf(0, prepCount - 1) + maxOf(0, workingCount - 1)) * gap
    // For example, 3 prep and 4 working cells with base 10, gap 2 and group gap 6 need 8*10 + 6 +
    // 5*2 = 96, so a width of 48 gives a scale of 0.5.
    return minOf(1f, availableWidth / ((total + 1) * baseWidth + gaps))
  }

  /** Linear interpolation of [rounds] at the fractional index [exact], clamped to the list. */
  fun stretchAt(rounds: List<Double>, exact: Double): Double {
    if (rounds.isEmpty()) return 0.0
    // Indices past either end clamp, so a negative exact returns the first value and one beyond
    // the end returns the last.
    val below = minOf(rounds.size - 1, maxOf(0, floor(exact).toInt()))
    val above = minOf(rounds.size - 1, below + 1)
    val start = rounds[below]
    return start + (rounds[above] - start) * minOf(1.0, maxOf(0.0, exact - below))
  }

  /**
   * The width a cell draws at [weight]: the base width plus that share of the room left once every
   * cell and gap has been placed.
   */
  fun segmentWidth(
    weight: Float,
    baseWidth: Float,
    availableWidth: Float,
    itemCount: Int,
    prepCount: Int,
    workingCount: Int,
    gap: Float,
    groupGap: Float,
  ): Float {
    if (weight <= 0f) return baseWidth
    val group = if (prepCount == 0 || workingCount == 0) 0f else groupGap
    val gaps = group + (maxOf(0, prepCount - 1) + maxOf(0, workingCount - 1)) * gap
    // The leftover room is clamped at zero, so a cell never draws narrower than baseWidth; when
    // weights sum to 1, the stretched cells fill the row exactly.
    return baseWidth + maxOf(0f, availableWidth - (itemCount * baseWidth + gaps)) * weight
  }

  /**
   * [ink] at the item's resting alpha, raised toward opaque by [weight]; at a negative [position]
   * the current item is opaque.
   */
  fun closedFill(item: FocusSetRailItem, ink: Color, weight: Float, position: Double): Color {
    val resting = when {
      // Done takes precedence over lane when choosing the resting alpha.
      item.done -> 0.50f
      item.lane == "prep" -> 0.30f
      else -> 0.14f
    }
    if (position < 0.0) return ink.copy(alpha = if (item.current) 1f else resting)
    // For example, a prep cell at weight 0.5 gets alpha 0.30 + 0.70 * 0.5 = 0.65.
    return ink.copy(alpha = resting + (1f - resting) * weight)
  }
}
