/*
 * Draws one 22dp week-day status glyph picked by the mark string. "skip" becomes a vector image
 * that is mirrored under RTL, while "check", "half" and every other value are painted on a canvas.
 * The canvas painters all take a unit u, which is one 24th of the canvas width, so their
 * coordinates are written on a 24-unit grid whatever the pixel size.
 */
package app.cylario.weekcardrail

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

/** One glyph drawn on a 24-unit grid. */
@Composable
fun WeekCardMarkView(mark: String, today: Boolean, colors: WeekCardColors, modifier: Modifier = Modifier) {
    // "skip" is a directional vector glyph that is mirrored under RTL
    // instead of being drawn on the canvas.
    if (mark == "skip") {
        SkipMark(colors, modifier)
        return
    }
    Canvas(modifier.size(MARK)) {
        // For example, 22dp at 2x density is 44px, so u is about 1.83px.
        val u = size.width / 24f
        when (mark) {
            "check" -> check(u, colors)
            "half" -> half(u, colors)
            else -> ring(u, mark, today, colors)
        }
    }
}

/** Filled disc with a check stroke of width 2.4 units. */
private fun DrawScope.check(u: Float, colors: WeekCardColors) {
    // With no radius given, drawCircle fills the largest disc that fits the canvas.
    drawCircle(color = colors.brandForeground)
    val p = Path().apply {
        // The tick starts left of centre at (7,12.5), dips to (10.5,16), then rises to (17,9).
        moveTo(7f * u, 12.5f * u)
        lineTo(10.5f * u, 16f * u)
        lineTo(17f * u, 9f * u)
    }
    drawPath(p, color = colors.brand, style = Stroke(2.4f * u, cap = StrokeCap.Round, join = StrokeJoin.Round))
}

private fun DrawScope.half(u: Float, colors: WeekCardColors) {
    val c = Offset(12f * u, 12f * u)
    // The card-coloured disc of radius 11 sits under the ring so the glyph has a solid backing.
    drawCircle(color = colors.card, radius = 11f * u, center = c)
    drawCircle(color = colors.brand, radius = 10.5f * u, center = c, style = Stroke(2f * u))
    // fill the right half with a half disc of radius 7u.
    val pie = Path().apply {
        moveTo(12f * u, 5f * u)
        // A start angle of -90 is the top point (12,5). The 180-degree sweep runs clockwise
        // through (19,12) to (12,19), and close() returns along the vertical diameter.
        arcTo(Rect(c, 7f * u), startAngleDegrees = -90f, sweepAngleDegrees = 180f, forceMoveTo = false)
        close()
    }
    drawPath(pie, color = colors.brand)
}

private fun DrawScope.ring(u: Float, mark: String, today: Boolean, colors: WeekCardColors) {
    // Only a plain "ring" on today uses the foreground colour. "dashed", or any mark on another
    // day, gets muted at 45% of its alpha, so an alpha of 1.0 becomes 0.45.
    val stroke = if (today && mark == "ring") {
        colors.foreground
    } else {
        colors.muted.copy(alpha = colors.muted.alpha * 0.45f)
    }
    // The dashes are 3u on and 3u off. A radius of 10.5u gives about 66u of circumference, or
    // roughly 11 dash pairs.
    val effect = if (mark == "dashed") PathEffect.dashPathEffect(floatArrayOf(3f * u, 3f * u)) else null
    drawCircle(
        color = stroke,
        radius = 10.5f * u,
        center = Offset(12f * u, 12f * u),
        style = Stroke(width = 2f * u, pathEffect = effect),
    )
}

/**
 * A 16dp skip glyph centered in the mark box. Under RTL it is mirrored
 * horizontally with a graphicsLayer.
 */
@Composable
private fun SkipMark(colors: WeekCardColors, modifier: Modifier) {
    // Keyed on the muted colour, so the vector is rebuilt only when that colour changes.
    val vector = remember(colors.muted) { skipGlyph(colors.muted) }
    val flip = LocalLayoutDirection.current == LayoutDirection.Rtl
    Box(modifier.size(MARK), contentAlignment = Alignment.Center) {
        Image(
            imageVector = vector,
            contentDescription = null,
            modifier = Modifier
                .size(16.dp)
                .graphicsLayer { scaleX = if (flip) -1f else 1f },
        )
    }
}

/** Builds the skip glyph on a 256 viewport, filled with [color]. */
private fun skipGlyph(color: Color): ImageVector =
    ImageVector.Builder(
        defaultWidth = 16.dp,
        defaultHeight = 16.dp,
        viewportWidth = 256f,
        viewportHeight = 256f,
    ).addPath(addPathNodes(SKIP_PATH), fill = SolidColor(color)).build()

// skip path; the fill comes from the muted color so it reads as secondary in both themes.
private const val SKIP_PATH =
    "M200 28a12 12 0 0 0-12 12v62L74.55 31A20 20 0 0 0 44 47.88v160.24A20 20 0 0 0 " +
        "74.55 225L188 154v62a12 12 0 0 0 24 0V40a12 12 0 0 0-12-12M68 200.73V55.27L184.3 128Z"

/**
 * The same size is used for the canvas and the skip box, so every mark takes the same space.
 */
private val MARK = 22.dp
