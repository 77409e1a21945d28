/*
 * Paints a bubble outline straight onto the Android canvas so that a blurred shadow falls beneath
 * the filled shape.
 */
package app.cylario.quoteglass

import android.graphics.Paint
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.asAndroidPath
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.drawscope.DrawScope

/**
 * Draws the outline's path with an opaque fill and an Android shadow layer;
 * Paint.setShadowLayer paints shadow and fill in one pass.
 */
internal fun DrawScope.drawBubbleShadow(
  outline: Outline,
  fill: Color,
  shadow: Color,
  radius: Float,
  offsetY: Float,
) {
  // Only generic path outlines are painted; rectangle and rounded-rectangle outlines return
  // without drawing anything.
  val generic = outline as? Outline.Generic ?: return
  val path = generic.path ?: return
  drawContext.canvas.nativeCanvas.drawPath(
    path.asAndroidPath(),
    Paint(Paint.ANTI_ALIAS_FLAG).apply {
      // The fill's own alpha is discarded, so the body is always fully opaque over its shadow.
      color = fill.copy(alpha = 1f).toArgb()
      // The shadow has no horizontal offset; offsetY moves it vertically and radius sets its blur.
      setShadowLayer(radius, 0f, offsetY, shadow.toArgb())
    },
  )
}
