/*
 * Holds the showreel's fixed geometry: the box, the brand letters and star, cutlery and dumbbell
 * measures. The brand paths are moved to the origin and scaled by matrices. The outlines, fork and
 * knife are built lazily and cached on first use. The numbers are tied together. UPRIGHT_H is
 * twice MARK_HALF_HEIGHT and also 160 × Dumbbell.scale. MARK_HALF_HEIGHT matches RESH_BAR_TOP with
 * the sign flipped.
 */
package app.cylario.ranshowreel

import android.graphics.Matrix
import android.graphics.Path
import android.graphics.RectF
import kotlin.math.max

object ShowreelShapes {
    const val BOX_X = 196.6
    const val BOX_Y = 313.6
    const val BOX_W = 875.7
    const val BOX_H = 709.0

    const val CUTLERY_X = 92.0
    const val PLATE_RADIUS = 56.0
    const val PLATE_RIM = 7.0
    const val UPRIGHT_W = 24.0
    const val UPRIGHT_H = 121.44570058239123
    const val UPRIGHT_X = 62.0
    /**
     * This equals the float scale inside markTransform, so code using it matches the transformed
     * paths.
     */
    const val MARK_SCALE = 0.17129153819801302
    const val MARK_HALF_HEIGHT = 60.72285029119561
    const val RESH_BAR_LEFT = -32.48544021925317
    const val RESH_BAR_TOP = -60.72285029119561
    const val RESH_BAR_BOTTOM = -39.482699554642004
    private const val STAR_X = 385.545
    private const val STAR_Y = 335.146
    private const val STAR_W = 443.166
    private const val STAR_H = 458.621

    /// Centres the brand mark on the origin and scales it down by MARK_SCALE.
    private val markTransform = Matrix().also {
        // Because of post-order, the translation runs first. The point (634.45, 668.1) lands on
        // the origin and is then scaled.
        it.postTranslate(-634.45f, -668.1f)
        it.postScale(MARK_SCALE.toFloat(), MARK_SCALE.toFloat())
    }
    val resh: Path = ShowreelBrandPaths.resh.applying(markTransform)
    val nun: Path = ShowreelBrandPaths.nun.applying(markTransform)

    /// Where a star sits and how large it is.
    class StarPlacement(val center: Pt, val size: Double)

    /**
     * The star's y is MARK_HALF_HEIGHT + 22 above the origin. That is 22 past the letters' top, at
     * -60.72.
     */
    val bigStar = StarPlacement(
        Pt(75.0, -(MARK_HALF_HEIGHT + 22)),
        42.0
    )
    /**
     * This star sits 1 below the letters' top.
     */
    val smallStar = StarPlacement(
        Pt(97.0, RESH_BAR_TOP + 1),
        22.0
    )

    val reshOutline: Outline by lazy { Outline.of(resh, Pt(-40.0, -70.0)) }
    val nunOutline: Outline by lazy { Outline.of(nun, Pt(-90.0, -70.0)) }

    /// Rounded box outline, with its origin 20 points above and left of the box.
    fun box(x: Double, y: Double, w: Double, h: Double, radius: Double): Outline {
        // The outline's origin is offset 20 up and left of the box corner.
        val d = 20.0
        return Outline.of(
            roundRectPath(x, y, w, h, radius),
            Pt(x - d, y - d)
        )
    }

    /// The brand star, centred on the origin, with its larger side scaled to `size`.
    fun star(size: Double): Path {
        // Height is the larger side, so it governs. For size 42, s = 42 / 458.621 ≈ 0.0916.
        val s = (size / max(STAR_W, STAR_H)).toFloat()
        // The path first shifts by the star's box centre, (607.128, 564.4565), and is then scaled.
        val matrix = Matrix().apply { postTranslate(-(STAR_X + 0.5 * STAR_W).toFloat(), -(STAR_Y + 0.5 * STAR_H).toFloat()); postScale(s, s) }
        return ShowreelBrandPaths.star.applying(matrix)
    }

    /**
     * The star is unit-sized here, so the 0.004 tolerance is relative to a 1-point star.
     */
    val starOutline: Outline by lazy { Outline.of(star(1.0), Pt(0.0, -1.0), step = 0.004) }

    /// A fork centred on x = 0: four tines from y = -56, a tapered neck from y = -32 and a
    /// round-ended handle down to y = 56.
    val fork: Path by lazy {
        val p = Path()
        val tines = 4.0
        // The span is 12 + 6.6 = 18.6. The tines step by 5.2, so they run from -9.3 to 9.3.
        val span = tines * 3.0 + 3 * 2.2 // four 3.0-wide tines, three 2.2 gaps
        for (i in 0 until 4) {
            val r = (3.0 / 2).toFloat()
            // Each tine is 28 tall, from -56 to -28. It overlaps the neck's top at -32 by 4, so
            // there is no gap.
            p.addRoundRect(
                rectF(-span / 2 + i * 5.2, -56.0, 3.0, 24.0 + 4),
                r,
                r,
                Path.Direction.CW
            )
        }
        val left = -span / 2
        val right = span / 2
        val top = -32.0
        p.m(left, top)
        p.l(right, top)
        // The neck tapers from the full span to a width of 6 at y = -16.
        p.c(right, top + 9, 3.0, top + 10, 3.0, top + 16)
        p.l(-3.0, top + 16)
        p.c(-3.0, top + 10, left, top + 9, left, top)
        p.close()
        // The handle starts at -20, 4 inside the neck. It is 76 tall and ends at 56.
        val handleTop = top + 12
        p.addRoundRect(
            rectF(-3.5, handleTop, 7.0, 56 - handleTop),
            3.5f,
            3.5f,
            Path.Direction.CW
        )
        // Winding fill makes the overlapping tines, neck and handle fill as one shape. Even-odd
        // fill would leave the overlaps hollow.
        p.setFillType(Path.FillType.WINDING)
        p
    }

    /// A knife: straight back at x = 4, a round butt at the bottom and a curved blade edge.
    val knife: Path by lazy {
        Path().apply {
            m(4.0, -56.0)
            l(4.0, 52.5)
            // The arc is centred at (0.25, 52.5) with radius 3.75. It sweeps from the back at x =
            // 4 through y = 56.25 and ends at x = -3.5.
            arcTo(RectF(-3.5f, 48.75f, 4.0f, 56.25f), 0f, 180f)
            l(-3.5, 0.0)
            // This rounds the corner into the blade edge at x = -6.5.
            q(-6.5, -1.0, -6.5, -4.0)
            l(-6.5, -30.0)
            // This curves the edge up to the tip, which meets the back at (4, -56).
            c(-6.5, -44.0, -3.0, -54.0, 4.0, -56.0)
            close()
        }
    }

    /// Dumbbell geometry on a 160-high design grid, scaled so the inner plates stand UPRIGHT_H tall.
    object Dumbbell {
        /**
         * The scale is UPRIGHT_H / 160, so innerH equals UPRIGHT_H.
         */
        val scale = UPRIGHT_H / 160
        val innerX = 48 * scale
        val innerW = 48 * scale
        val innerH = 160 * scale
        val innerRadius = 16 * scale
        val outerX = 100 * scale
        val outerW = 24 * scale
        val outerH = 112 * scale
        val outerRadius = 7 * scale
        /**
         * The half-length is about 97.16 points from the centre to each end.
         */
        val halfLength = 128 * scale
        val bar = 16 * scale
    }
}
