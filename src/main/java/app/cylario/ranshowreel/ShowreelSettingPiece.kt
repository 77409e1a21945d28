/*
 * Draws the setting piece. The table, lift and mark acts are stacked every frame over a
 * food-coloured glow. The glow lives only between 0.24 and 0.92. The soft hit marks its start, and
 * the rigid hit and the flood from the origin mark its end. A light hit follows at 1.6.
 */
package app.cylario.ranshowreel

/// # The setting piece — the table is set, the marks are lifted and placed.
class ShowreelSettingPiece(private val palette: ShowreelPalette) : ShowreelPiece {

    private val score = SettingScore

    override val flood: Pair<Double, Pt> = score.CLACK to Pt.ZERO

    override val hits: List<ShowreelHit> = listOf(
        ShowreelHit(score.IMPACT, 0.0, ShowreelHit.Tap.SOFT),
        ShowreelHit(score.CLACK, 1.0, ShowreelHit.Tap.RIGID),
        ShowreelHit(score.SMALL_STAR_LANDS, 0.0, ShowreelHit.Tap.LIGHT)
    )

    // A soft radial glow behind the centre: fades in from 0.24 and out again by 0.92.
    override fun drawBackdrop(
        gc: Gc,
        width: Double,
        height: Double,
        center: Pt,
        unit: Double,
        t: Double
    ) {
        // The first factor is the fade-in and the second is the fade-out. Their product is the
        // glow's opacity scale.
        val alpha = Ease.out(progress(t, score.IMPACT, 0.52)) *
            (1 - progress(t, 0.66, score.CLACK))
        // Before 0.24 and after 0.92 the product is zero, so no gradient fill is made.
        if (alpha <= 0) return

        val r = 190 * unit
        // At full strength the centre reaches 0.22 opacity and fades to clear at 190 units.
        val ring = palette.food.alpha(alpha * 0.22)
        gc.fill(discPath(center.x, center.y, r), Gc.radial(center, r, ring, ring.alpha(0.0)))
    }

    override fun draw(gc: Gc, t: Double) {
        // All acts are built fresh every frame from the palette, so nothing carries over between
        // frames.
        val table = ShowreelTableAct(palette)

        // Drawn in order, each act over the previous one.
        table.draw(gc, t)
        // The order fixes the stacking: the lift act covers the table, and the mark act covers
        // both.
        ShowreelLiftAct(palette).draw(gc, t)
        ShowreelMarkAct(palette).draw(gc, t)
    }
}
