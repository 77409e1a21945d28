/*
 * Renders a thin, rounded coin onto an Android Canvas for a yaw/pitch pose, projecting points
 * given in metres through CoinProjector. draw picks the visible face and derives one brightness
 * from a fixed key light. It then paints back to front: stacked edge slices, a stroked ring, the
 * face field trimmed to a disc with a specular spot, and a relief built from repeated bitmap
 * layers. All helpers share one Path, Matrix, Paint and scratch arrays, so each step resets the
 * paint state it changes. A single instance cannot draw two frames at once.
 */
package app.cylario.medallionnative

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.PorterDuffXfermode
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

internal class CoinPainter {

    /**
     * Shared outline rebuilt by circle for every disc; each caller draws it right after building
     * it.
     */
    private val path = Path()
    private val matrix = Matrix()
    private val bounds = RectF()
    /**
     * Scratch corner lists for setPolyToPoly: src holds bitmap pixel corners and dst their
     * projected screen points.
     */
    private val src = FloatArray(8)
    private val dst = FloatArray(8)

    /**
     * Filtering smooths bitmaps warped by the perspective matrix.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { isFilterBitmap = true }
    /**
     * DST_OUT erases destination pixels wherever this paint draws; it is used to trim the field
     * layer to a disc.
     */
    private val cutPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
    }

    fun draw(
        canvas: Canvas,
        width: Float,
        height: Float,
        pose: MedallionPose,
        art: MedallionArt,
    ) {
        // The projector centres the coin in the view and also receives the view height.
        val projector = CoinProjector(
            pose.yaw,
            pose.pitch,
            width / 2f,
            height / 2f,
            height,
        )

        val front = projector.frontVisible
        // sign is +1 for the front face and -1 for the back. Multiplying z, and x in plane, by
        // sign moves the geometry onto whichever face is visible.
        val sign = if (front) 1f else -1f
        // Lambert term of the visible face normal against the key light.
        val light = projector.direction(0f, 0f, sign)
        val surfaceIllumination = (light[0] * KEY_X + light[1] * KEY_Y + light[2] * KEY_Z).coerceAtLeast(0f)
        // Facing away from the light gives 0.62. Full light gives 0.62+0.55=1.17, capped to 1.15,
        // so colours can be lifted above their base.
        val faceBrightness = (AMBIENT + DIFFUSE * surfaceIllumination).coerceAtMost(1.15f)
        val colors = art.colors

        drawEdge(canvas, projector, colors, faceBrightness)
        drawRing(canvas, projector, sign, shade(colors.rim, faceBrightness))

        // The face sits 0.0079 m out on the visible side, beyond the ring at 0.0051 m, and the
        // relief stacks further out from it.
        val faceZ = sign * 0.0079f
        drawField(canvas, projector, art, sign, faceZ, faceBrightness)
        // The relief bitmaps are chosen per face, so the back shows its own design.
        drawRelief(
            canvas,
            projector,
            sign,
            faceZ,
            colors,
            faceBrightness,
            if (front) art.frontWall else art.backWall,
            if (front) art.frontMask else art.backMask,
        )
    }

    private fun drawEdge(
        canvas: Canvas,
        proj: CoinProjector,
        colors: MedallionColors,
        brightness: Float,
    ) {

        // This gives 13 z positions from -0.0055 to +0.0055 m, in steps of 0.011/12 ≈ 0.00092 m,
        // spanning the coin's thickness.
        val slices = SLICES + 1
        // Each sort key projects a slice centre and reads proj.depth. This leaves the projector
        // aimed elsewhere, so the centre is projected again below.
        val zs = FloatArray(slices) { index -> -0.0055f + index * CoinSpec.THICKNESS / SLICES }
        // Paint the slices back to front.
        val order = zs.indices.sortedBy { index ->
            proj.to(0f, 0f, zs[index])
            proj.depth
        }

        // The centre's screen position and a 0.0525 m radius, the widest slice, size the rim
        // gradient.
        proj.to(0f, 0f, 0f)
        val centreX = proj.sx
        val centreY = proj.sy
        val centreDepth = proj.depth
        val radius = proj.pixelsPerMetre(centreDepth) * 0.0525f

        val gradient = rimShader(centreX, centreY, radius, colors.rim)

        paint.style = Paint.Style.FILL
        for (index in order) {
            val z = zs[index]

            // Rounded rim: the slice radius follows a circular profile across the thickness.
            val half = sqrt((3.025e-5f - z * z).coerceAtLeast(0f))
            // 3.025e-5 is 0.0055², so the radius is 0.047+0.0055=0.0525 m at z=0 and 0.047 m at
            // either end slice.
            circle(proj, half + CoinSpec.CORE_RADIUS, z)
            // The two end slices are filled flat with the shaded dark colour, and the middle
            // slices share the diagonal gradient.
            if (index == 0 || index == slices - 1) {
                paint.shader = null
                paint.color = shade(colors.dark, brightness)
            } else {
                paint.shader = gradient
            }
            canvas.drawPath(path, paint)
        }
        // The shader is cleared so later fills with paint.color are not overridden.
        paint.shader = null
    }

    /**
     * The gradient runs diagonally across the coin's screen square: 1.35× rim at top-left, 1.0× at
     * 45% and 0.5× at bottom-right. CLAMP holds the end colours beyond that square.
     */
    private fun rimShader(
        centreX: Float,
        centreY: Float,
        radius: Float,
        rim: Int,
    ): LinearGradient =
        LinearGradient(
            centreX - radius,
            centreY - radius,
            centreX + radius,
            centreY + radius,
            intArrayOf(shade(rim, 1.35f), shade(rim, 1.0f), shade(rim, 0.5f)),
            floatArrayOf(0f, 0.45f, 1f),
            Shader.TileMode.CLAMP,
        )

    /**
     * The stroke width is 0.0032 m scaled by the pixel density at the centre depth that circle
     * leaves in the projector.
     */
    private fun drawRing(canvas: Canvas, proj: CoinProjector, sign: Float, brightColor: Int) {
        circle(proj, CoinSpec.RING_RADIUS, sign * 0.0051f)
        paint.style = Paint.Style.STROKE
        paint.color = brightColor
        paint.strokeWidth = proj.pixelsPerMetre(proj.depth) * 0.0032f
        canvas.drawPath(path, paint)
        // Restore FILL because the other steps fill with the shared paint.
        paint.style = Paint.Style.FILL
    }

    private fun drawField(
        canvas: Canvas,
        proj: CoinProjector,
        art: MedallionArt,
        sign: Float,
        faceZ: Float,
        brightness: Float,
    ) {

        // The disc is built here only to measure its screen bounds. Growing them by 2 px keeps
        // antialiased edge pixels inside the layer.
        circle(proj, CoinSpec.FIELD_RADIUS, faceZ)
        path.computeBounds(bounds, true)
        bounds.inset(-2f, -2f)

        // The offscreen layer lets the DST_OUT cut remove only this layer's pixels, not the edge
        // and ring already drawn on the canvas.
        val save = canvas.saveLayer(bounds, null)
        val field = art.field
        // Without a field bitmap the whole bounds are filled with the light colour, only lifted
        // here, as the wash below darkens it; the later cut trims that fill to the disc.
        if (field != null) {
            plane(proj, field, sign, faceZ)
            // Clear any colour filter so the field bitmap keeps its own colours.
            paint.colorFilter = null
            canvas.drawBitmap(field, matrix, paint)
        } else {
            paint.color = shade(art.colors.light, brightness.coerceAtLeast(1f))
            canvas.drawRect(bounds, paint)
        }
        shadeLayer(canvas, bounds, brightness)
        drawHighlight(canvas, proj, sign, faceZ)
        // Clear everything outside the face disc.
        circle(proj, CoinSpec.FIELD_RADIUS, faceZ)
        // The inverse fill covers everything except the disc, so DST_OUT erases it. The fill type
        // is reset afterwards because the path is shared.
        path.fillType = Path.FillType.INVERSE_WINDING
        canvas.drawPath(path, cutPaint)
        path.fillType = Path.FillType.WINDING
        // Composites the trimmed layer onto the canvas.
        canvas.restoreToCount(save)
    }

    private fun shadeLayer(canvas: Canvas, area: RectF, brightness: Float) {
        // A brightness of 1 or more adds no darkening here.
        if (brightness >= 1f) return
        // Example: brightness 0.62 gives alpha (0.38×255)=96, a black wash over the field.
        val alpha = ((1f - brightness) * 255).toInt().coerceIn(0, 255)
        paint.shader = null
        paint.color = Color.argb(alpha, 0, 0, 0)
        canvas.drawRect(area, paint)
        // Opaque again, so the highlight and relief drawn next with this paint keep full alpha.
        paint.alpha = 255
    }

    private fun drawHighlight(
        canvas: Canvas,
        proj: CoinProjector,
        sign: Float,
        faceZ: Float,
    ) {

        // Half-vector between the key light and the viewer.
        val length = sqrt(KEY_X * KEY_X + KEY_Y * KEY_Y + (KEY_Z + 1f) * (KEY_Z + 1f))
        // The normalised half-vector has length sqrt(0.1849+0.3014+2.9481)≈1.853 before division,
        // and toCoin's result is read as three coin-space components.
        val coin = proj.toCoin(KEY_X / length, KEY_Y / length, (KEY_Z + 1f) / length)

        // x and z are multiplied by sign, matching the mirroring in plane.
        val dirX = coin[0] * sign
        val dirY = coin[1]
        val dirZ = coin[2] * sign

        // A half-vector nearly parallel to the face gives no highlight, and this also avoids
        // dividing by a tiny dirZ.
        if (dirZ < 0.05f) return

        val tx = dirX / dirZ / 0.17283951f
        val ty = dirY / dirZ / 0.17283951f
        val distance = sqrt(tx * tx + ty * ty)
        // Strength is a full 0.5 up to distance 0.4, then fades linearly to zero at 1.4. For
        // example, distance 0.9 gives 0.5×0.5=0.25.
        val strength = (HIGHLIGHT_REACH - distance).coerceIn(0f, 1f) * HIGHLIGHT_ALPHA
        if (strength <= 0f) return

        // tx and ty are scaled by the face radius to place the spot on the face plane.
        val lightX = sign * tx * CoinSpec.FIELD_RADIUS
        val lightY = ty * CoinSpec.FIELD_RADIUS
        proj.to(lightX, lightY, faceZ)
        // The radius is half the face radius in pixels. It is clamped to at least 1 px so the
        // RadialGradient always gets a positive radius.
        val radius = proj.pixelsPerMetre(proj.depth) * CoinSpec.FIELD_RADIUS * HIGHLIGHT_SIZE

        // White fades to transparent, and at full strength the centre alpha is 127.
        paint.shader = RadialGradient(
            proj.sx,
            proj.sy,
            radius.coerceAtLeast(1f),
            Color.argb((strength * 255).toInt(), 255, 255, 255),
            Color.TRANSPARENT,
            Shader.TileMode.CLAMP,
        )
        canvas.drawCircle(proj.sx, proj.sy, radius.coerceAtLeast(1f), paint)
        paint.shader = null
    }

    private fun drawRelief(
        canvas: Canvas,
        proj: CoinProjector,
        sign: Float,
        faceZ: Float,
        colors: MedallionColors,
        brightness: Float,
        wall: Bitmap?,
        cap: Bitmap?,
    ) {
        // Both bitmaps are required; if either is missing the face is left without relief.
        if (wall == null || cap == null) return
        // SRC_IN replaces each bitmap pixel's colour with the shaded tint but keeps its alpha, so
        // the bitmaps act as shape masks.
        val wallShade = PorterDuffColorFilter(shade(colors.reliefSide, brightness), PorterDuff.Mode.SRC_IN)
        val capShade = PorterDuffColorFilter(shade(colors.relief, brightness), PorterDuff.Mode.SRC_IN)
        paint.shader = null

        // Stacked wall layers extrude the relief; the last layer is the cap.
        for (k in 1..CoinSpec.RELIEF_LAYERS) {
            // Each k steps out 8.125e-5 m, so at k=16 the cap sits 0.0013 m above the face, at
            // 0.0092 m when faceZ is 0.0079.
            val z = faceZ + sign * k * 8.125e-5f
            // Only the outermost layer uses the cap bitmap; the 15 earlier wall layers form the
            // sides.
            val topCap = k == CoinSpec.RELIEF_LAYERS
            val layer = if (topCap) cap else wall
            plane(proj, layer, sign, z)
            paint.colorFilter = if (topCap) capShade else wallShade
            canvas.drawBitmap(layer, matrix, paint)
        }
        // Reset so later bitmap draws are not tinted.
        paint.colorFilter = null
    }

    /**
     * Sets matrix to map the bitmap's pixel rectangle onto the projected 0.081 m square centred on
     * the face at height z.
     */
    private fun plane(proj: CoinProjector, bitmap: Bitmap, sign: Float, z: Float) {
        val w = bitmap.width.toFloat()
        val h = bitmap.height.toFloat()
        src[0] = 0f; src[1] = 0f
        src[2] = w; src[3] = 0f
        src[4] = w; src[5] = h
        src[6] = 0f; src[7] = h

        val half = CoinSpec.FIELD_RADIUS
        // Listed in src order, bitmap top-left goes to (-half, +half), because image y runs down
        // while coin y runs up.
        val corners = floatArrayOf(
            -half, half,
            half, half,
            half, -half,
            -half, -half,
        )
        for (i in 0 until 4) {
            // Multiplying x by sign keeps the image unmirrored when the back face is shown.
            proj.to(corners[i * 2] * sign, corners[i * 2 + 1], z)
            dst[i * 2] = proj.sx
            dst[i * 2 + 1] = proj.sy
        }
        // Four point pairs give a full perspective mapping rather than only an affine one.
        matrix.setPolyToPoly(src, 0, dst, 0, 4)
    }

    /**
     * Replaces path with a 72-segment polygon approximating a circle of the given radius at height
     * z.
     */
    private fun circle(proj: CoinProjector, radius: Float, z: Float) {
        path.rewind()
        for (i in 0 until SEGMENTS) {
            val angle = (i * 2.0 * Math.PI / SEGMENTS).toFloat()
            proj.to(cos(angle) * radius, sin(angle) * radius, z)
            val x = proj.sx
            val y = proj.sy
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        path.close()

        // Leaves the projector at the circle's centre so callers can read proj.depth for pixel
        // scaling, as drawRing does.
        proj.to(0f, 0f, z)
    }

    /**
     * Scales RGB by brightness and clamps each channel to 0..255, keeping alpha. For example, red
     * 200 at 1.35 gives 270, which is clamped to 255.
     */
    private fun shade(color: Int, brightness: Float): Int =
        Color.argb(
            Color.alpha(color),
            (Color.red(color) * brightness).toInt().coerceIn(0, 255),
            (Color.green(color) * brightness).toInt().coerceIn(0, 255),
            (Color.blue(color) * brightness).toInt().coerceIn(0, 255),
        )

    private companion object {
        // The edge is cut into 12 intervals, giving 13 slices.
        const val SLICES = 12

        const val SEGMENTS = 72

        const val AMBIENT = 0.62f
        const val DIFFUSE = 0.55f

        // The key-light direction has length about 1 (0.1849+0.3014+0.5141≈1.0004), so the dot
        // product in draw stays near 0..1.
        const val KEY_X = -0.43f
        const val KEY_Y = 0.549f
        const val KEY_Z = 0.717f

        const val HIGHLIGHT_SIZE = 0.5f
        const val HIGHLIGHT_ALPHA = 0.5f
        // This is the distance, in face radii, at which the highlight fades out completely.
        const val HIGHLIGHT_REACH = 1.4f

        const val DOME_SHARE = 0.6f
    }
}
