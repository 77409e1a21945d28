/*
 * Builds small vector icons from a fixed table of path strings keyed by image name, drawn in a
 * 256-unit viewport and filled with one solid color. A name missing from the table yields null
 * rather than an empty icon, so callers must handle the absent case.
 */
package app.cylario.nutritionheropager

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.dp

/**
 * systemImage 名 → SVG path 数据（viewBox 256）。
 */
private val PATHS: Map<String, String> = mapOf(
  "camera" to "M208 52h-25.58L170 33.34A12 12 0 0 0 160 28H96a12 12 0 0 0-10 5.34L73.57 52H48a28 28 0 0 0-28 28v112a28 28 0 0 0 28 28h160a28 28 0 0 0 28-28V80a28 28 0 0 0-28-28m4 140a4 4 0 0 1-4 4H48a4 4 0 0 1-4-4V80a4 4 0 0 1 4-4h32a12 12 0 0 0 10-5.34L102.42 52h51.15L166 70.66A12 12 0 0 0 176 76h32a4 4 0 0 1 4 4ZM128 84a48 48 0 1 0 48 48 48.05 48.05 0 0 0-48-48m0 72a24 24 0 1 1 24-24 24 24 0 0 1-24 24",
  "sparkles" to "M208 144a15.78 15.78 0 0 1-10.42 14.94L146 178l-19 51.62a15.92 15.92 0 0 1-29.88 0L78 178l-51.62-19a15.92 15.92 0 0 1 0-29.88L78 110l19-51.62a15.92 15.92 0 0 1 29.88 0L146 110l51.62 19A15.78 15.78 0 0 1 208 144m-56-96h16v16a8 8 0 0 0 16 0V48h16a8 8 0 0 0 0-16h-16V16a8 8 0 0 0-16 0v16h-16a8 8 0 0 0 0 16m88 32h-8v-8a8 8 0 0 0-16 0v8h-8a8 8 0 0 0 0 16h8v8a8 8 0 0 0 16 0v-8h8a8 8 0 0 0 0-16",
)

/** 按 systemImage（忽略 ".fill" 后缀）生成 12dp 图标；未知名返回 null。 */
fun nutritionHeroGlyph(systemImage: String, color: Color): ImageVector? {
  // Only a trailing ".fill" is stripped, so "camera.fill" and "camera" resolve to the same path.
  val key = systemImage.removeSuffix(".fill")
  // An unknown key returns before any builder work.
  val path = PATHS[key] ?: return null
  // The 256 viewport matches the path coordinates, so they scale into the 12dp default size at
  // 12/256 dp per unit.
  return ImageVector.Builder(
    defaultWidth = 12.dp,
    defaultHeight = 12.dp,
    viewportWidth = 256f,
    viewportHeight = 256f,
  ).addPath(
    pathData = addPathNodes(path),
    fill = SolidColor(color),
  ).build()
}
