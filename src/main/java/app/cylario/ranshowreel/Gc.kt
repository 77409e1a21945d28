/*
 * Wraps a Canvas with three pieces of draw state (opacity, additive blend, blur), which every fill
 * and stroke reads through prepare into one reused Paint. save and layer snapshot that state
 * alongside the canvas save stack and restore both in finally, so nested drawing may change them
 * freely. layer also renders its block off-screen and composites it once at the caller's opacity
 * and filter. The companion builds gradient shaders and an alpha-threshold colour filter.
 */
package app.cylario.ranshowreel

import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import kotlin.math.max

/**
 * Drawing state over android.graphics.Canvas. Opacity, additive blending and blur apply at
 * draw time and restore with their scopes. The blur radius is 1.73× the blur value.
 */
class Gc(val canvas: Canvas) {
    /**
     * Shader draws and layers clamp it to 0..1 and round it to 0–255 alpha.
     */
    var opacity: Double = 1.0
    /**
     * When set, draws use PorterDuff ADD, summing colour onto what is already there.
     */
    var plus: Boolean = false
    /** Blur amount in px (0 = sharp), converted to the platform's mask filter radius. */
    var blur: Double = 0.0

    /**
     * Shared by every draw and reset in prepare first, so shaders or styles from one call never
     * carry into the next.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val add = PorterDuffXfermode(PorterDuff.Mode.ADD)

    /** Runs [block] with canvas and drawing state saved; both are restored afterwards. */
    inline fun save(block: Gc.() -> Unit) {
        // The snapshot is taken before save, so even a throwing block restores the matrix, the
        // clip and all three fields.
        val o = opacity; val p = plus; val b = blur
        canvas.save()
        try { block() } finally {
            canvas.restore()
            opacity = o; plus = p; blur = b
        }
    }

    fun translate(x: Double, y: Double) = canvas.translate(x.toFloat(), y.toFloat())
    fun scale(x: Double, y: Double = x) = canvas.scale(x.toFloat(), y.toFloat())
    /**
     * Canvas.rotate takes degrees; CutGrain.angle ≈ −0.464 rad becomes about −26.6°.
     */
    fun rotate(radians: Double) = canvas.rotate(Math.toDegrees(radians).toFloat())

    /** Clip to the path's area. */
    fun clip(path: Path) {
        canvas.clipPath(path)
    }

    /** Clip to the path's area using the even-odd fill rule. */
    fun clipEvenOdd(path: Path) {
        // A copy gets the even-odd rule, so the caller's path keeps its own fill type; overlapping
        // sub-paths then cut holes.
        canvas.clipPath(Path(path).apply { fillType = Path.FillType.EVEN_ODD })
    }

    /** Draws [block] into an off-screen layer, composited with the current opacity and [filter]. */
    inline fun layer(filter: ColorFilter? = null, bounds: RectF? = null, block: Gc.() -> Unit) {
        // Opacity is baked into the layer paint: 0.5 gives 0.5·255 + 0.5 = 128.
        val p = Paint().apply {
            alpha = (opacity.coerceIn(0.0, 1.0) * 255 + 0.5).toInt()
            colorFilter = filter
        }
        val o = opacity
        val n = canvas.saveLayer(bounds, p)
        // The block draws at full opacity so the whole group fades as one on compositing, rather
        // than each overlapping piece fading separately.
        opacity = 1.0
        try { block() } finally {
            // restoreToCount also pops any saves the block left unbalanced.
            canvas.restoreToCount(n)
            opacity = o
        }
    }

    private fun prepare(p: Paint) {
        p.reset()
        p.isAntiAlias = true
        p.xfermode = if (plus) add else null
        // Blur at or below 0.01 means no mask filter; blur 10 gives radius 17.3, and the floor
        // keeps the radius at least 0.1.
        p.maskFilter = if (blur > 0.01) BlurMaskFilter((blur * BLUR_TO_RADIUS).toFloat().coerceAtLeast(0.1f), BlurMaskFilter.Blur.NORMAL) else null
    }

    fun fill(path: Path, color: Rgba) {
        prepare(paint)
        paint.style = Paint.Style.FILL
        paint.color = color.argb(opacity)
        canvas.drawPath(path, paint)
    }

    fun fill(path: Path, shader: Shader) {
        prepare(paint)
        paint.style = Paint.Style.FILL
        paint.shader = shader
        // With a shader the colours come from it, so opacity reaches the draw only through paint
        // alpha.
        paint.alpha = (opacity.coerceIn(0.0, 1.0) * 255 + 0.5).toInt()
        canvas.drawPath(path, paint)
    }

    fun fillEvenOdd(path: Path, color: Rgba) = fill(
        Path(path).apply { fillType = Path.FillType.EVEN_ODD }, color
    )

    fun stroke(path: Path, color: Rgba, width: Double, round: Boolean = false) {
        // Widths this small draw nothing, since a Paint stroke width of 0 would draw a one-pixel
        // hairline.
        if (width <= 0.01) return
        prepare(paint)
        strokeStyle(width, round)
        paint.color = color.argb(opacity)
        canvas.drawPath(path, paint)
    }

    fun stroke(path: Path, shader: Shader, width: Double, round: Boolean = false) {
        if (width <= 0.01) return
        prepare(paint)
        strokeStyle(width, round)
        paint.shader = shader
        paint.alpha = (opacity.coerceIn(0.0, 1.0) * 255 + 0.5).toInt()
        canvas.drawPath(path, paint)
    }

    private fun strokeStyle(width: Double, round: Boolean) {
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = max(0.0, width).toFloat()
        paint.strokeJoin = Paint.Join.ROUND
        // Joins are always round; BUTT caps stop exactly at the path's ends.
        paint.strokeCap = if (round) Paint.Cap.ROUND else Paint.Cap.BUTT
    }

    companion object {
        private const val BLUR_TO_RADIUS = 1.73

        /**
         * Null stops spread the colours evenly; CLAMP repeats the end colours past from and to.
         */
        fun linear(from: Pt, to: Pt, colors: List<Rgba>, stops: FloatArray? = null): Shader =
            LinearGradient(from.x.toFloat(), from.y.toFloat(), to.x.toFloat(), to.y.toFloat(),
                colors.map { it.argb() }.toIntArray(), stops, Shader.TileMode.CLAMP)

        /**
         * The floor keeps the radius positive, as RadialGradient requires.
         */
        fun radial(center: Pt, radius: Double, inner: Rgba, outer: Rgba): Shader =
            RadialGradient(center.x.toFloat(), center.y.toFloat(),
                radius.toFloat().coerceAtLeast(0.01f), inner.argb(), outer.argb(), Shader.TileMode.CLAMP)

        /** Filter that paints everything in [color] and thresholds alpha sharply around ½. */
        fun threshold(color: Rgba): ColorFilter {
            // The colour rows ignore the source and emit the given channel. Source alpha 118 gives
            // −5.5, clamped to 0; 128 gives 134.5; 137 gives 260.5, clamped to 255. The edge thus
            // goes from clear to solid within about twenty alpha steps.
            val m = floatArrayOf(
                0f, 0f, 0f, 0f, (color.r * 255).toFloat(),
                0f, 0f, 0f, 0f, (color.g * 255).toFloat(),
                0f, 0f, 0f, 0f, (color.b * 255).toFloat(),
                0f, 0f, 0f, 14f, -1657.5f // (alpha − 127.5) · 14 + 127.5, clamped
            )
            return ColorMatrixColorFilter(ColorMatrix(m))
        }
    }
}
