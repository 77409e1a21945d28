/*
 * Draws two layers for the glow button: a blurred drop shadow beneath a rounded-rect fill, made by
 * the platform Paint shadow layer on the native canvas, and a white radial glow painted over a
 * composable's own content. The glow follows two animated values: its centre is the touch offset
 * and its brightness is the strength.
 */
package app.cylario.glassdrag

import android.graphics.Paint
import androidx.compose.animation.core.Animatable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp

/**
 * Drawing helpers for the glow button:
 *   · a blurred drop shadow under a rounded-rect fill, painted through the native canvas
 *     (see the comment in [drawShadow]);
 *   · a radial glow whose **brightness is `strength`** (0 → invisible, 1 → full), centred on the touch,
 *     fading from white at the centre to transparent at the radius.
 */
fun DrawScope.drawShadow(fill: Color, shadow: Color, corner: Float, radius: Float, offsetY: Float) {
    // Fully transparent colours or a non-positive radius return early, so no Paint is created and
    // nothing is drawn.
    if (fill.alpha == 0f || shadow.alpha == 0f || radius <= 0f) return

    // A blurred shadow via the native canvas: Android's `Paint.setShadowLayer` (blur radius = `radius`,
    // downward `offsetY`, coloured `shadow`) drawn under a rounded-rect fill of colour `fill`.
    val nativePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = fill.toArgb()
        setShadowLayer(radius, 0f, offsetY, shadow.toArgb())
    }
    // The rect fills the whole draw area from the origin, and corner is used for both the x and y
    // radius.
    drawContext.canvas.nativeCanvas.drawRoundRect(0f, 0f, size.width, size.height, corner, corner, nativePaint)
}

fun Modifier.drawGlow(
    props: GlassGlowButtonProps,
    touch: Animatable<Offset, *>,
    strength: Animatable<Float, *>,
): Modifier = drawWithContent {
    // Content is drawn first so the glow lies on top of it.
    drawContent()
    val s = strength.value
    if (s <= 0f) return@drawWithContent
    val radiusPx = (props.glowDiameter / 2).dp.toPx()
    // For example, glowOpacity 0.4 and strength 0.5 give alpha 0.2; the clamp keeps the product
    // within a valid alpha.
    val alphaScale = (props.glowOpacity.toFloat() * s).coerceIn(0f, 1f)
    val glow = Brush.radialGradient(
        listOf(
            Color.White.copy(alpha = alphaScale),   // strong at the touch point
            Color.White.copy(alpha = 0f),           // fades to 0 at the radius
        ),
        center = touch.value,
        radius = radiusPx,
    )
    // The circle shares the gradient's centre and radius, so alpha reaches zero exactly at the
    // circle's edge and leaves no hard rim.
    drawCircle(brush = glow, radius = radiusPx, center = touch.value)
}
