/*
 * Parses a JSON object mapping each group name to an array of SVG path strings into one combined
 * Path per group, which shape() then looks up by name.
 */
package app.cylario.exercisepicklist

import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.vector.PathParser
import org.json.JSONObject

class PickGlyphs(json: String = "{}") {
  private val paths: Map<String, Path> =
      try {
        buildMap {
          val obj = JSONObject(json)
          for (group in obj.keys()) {
            val dAtoms = obj.getJSONArray(group)
            put(
                group,
                Path().apply {
                  // Even-odd fill makes overlapping subpaths within a group cut holes instead of
                  // stacking.
                  fillType = PathFillType.EvenOdd
                  for (i in 0 until dAtoms.length()) {
                    addPath(PathParser().parsePathString(dAtoms.getString(i)).toPath())
                  }
                },
            )
          }
        }
      } catch (e: Throwable) {
        // Any parse failure drops every group, so shape() returns null for all names rather than a
        // partial set.
        emptyMap()
      }

  /** Path in VIEW_BOX user units. */
  fun shape(group: String?): Path? = group?.let { paths[it] }

  companion object {
    /** SVG viewBox edge the glyph paths are encoded in. */
    const val VIEW_BOX = 2048f
  }
}
