/*
 * Draws the cut piece for time t by layering the dark halves, then the slices, then the light on
 * top; from t 1.56 on, only the still lockup is drawn. Slices and light are built fresh each
 * frame, since both draw from t and the palette alone.
 */
package app.cylario.ranshowreel

/** The cut piece: the dark halves, the slices and the light, then the lockup once it is over. */
internal class ShowreelCutPiece(private val palette: ShowreelPalette) : ShowreelPiece {

    // Builds the slices' fragments up front, so the first frame doesn't have to.
    init {
        // Reading the property is enough to build them.
        ShowreelCutSlices.fragments
    }

    override val flood: Pair<Double, Pt>? = 0.3 to Pt.ZERO

    /**
     * The third hit lands on the big star's glint, so the tap matches the star's appearance.
     */
    override val hits = listOf(
        ShowreelHit(at = 0.3, camera = 1.0, tap = ShowreelHit.Tap.RIGID),
        ShowreelHit(at = CutScore.LAST_LOCK, camera = 0.0, tap = ShowreelHit.Tap.SOFT),
        ShowreelHit(at = ShowreelCutLight.glints[0], camera = 0.0, tap = ShowreelHit.Tap.LIGHT),
    )

    override fun draw(gc: Gc, t: Double) {
        if (t >= CutScore.STILL) {
            // Past the end: just the still lockup.
            ShowreelLockup.draw(gc, palette)
            return
        }
        drawDark(gc, t)
        ShowreelCutSlices(palette).draw(gc, t)
        ShowreelCutLight(palette).draw(gc, t)
    }

    /** The two dark halves sliding apart along the cut. */
    private fun drawDark(gc: Gc, t: Double) {
        // The halves show only from 0.3, when the blade's sweep ends, until 0.7, when the light
        // bands stop too.
        if (t < CutScore.SLASH_END || t >= CutScore.OPEN_END) return
        val apart = CutScore.apart(t)
        val slide = CutScore.slide(t)

        gc.save {
            gc.rotate(CutGrain.angle)
            // The upper half ends at -apart and the lower one starts at apart, each 1800 wide and
            // offset by opposite slide, in the same rotation as the light bands.
            gc.fill(rectPath(slide - 900, -apart - 1500, 1800.0, 1500.0), palette.launch)
            gc.fill(rectPath(-slide - 900, apart, 1800.0, 1500.0), palette.launch)
        }
    }
}
