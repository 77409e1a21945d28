/*
 * Draws the pulse piece in two phases. Until 1.44 a soft disc sits behind the trace, follows the
 * pulse line's head and swells with the beat. The trace and its finish are drawn until 1.72, after
 * which the lockup and the finish's glints replace them. The rigid hit, the flood start and the
 * end of the disc all fall at 1.44, and the flood starts from the line's closing point.
 */
package app.cylario.ranshowreel

/// The pulse piece: the pulse trace and its finish, then the lockup once the trace is done.
class ShowreelPulsePiece(private val palette: ShowreelPalette) : ShowreelPiece {

    private val score = PulseScore

    override val hits: List<ShowreelHit> = listOf(
        ShowreelHit(score.BEATS[0], 0.30, ShowreelHit.Tap.LIGHT),
        ShowreelHit(score.BEATS[1], 0.30, ShowreelHit.Tap.LIGHT),
        ShowreelHit(score.CLOSED, 1.0, ShowreelHit.Tap.RIGID)
    )

    // The flood starts at the close, from where the pulse line ends.
    override val flood: Pair<Double, Pt>
        get() = score.CLOSED to PulseLine.shared.closing

    // The beat-disc: it pulses with the beat and follows the line's head.
    override fun drawBackdrop(
        gc: Gc,
        width: Double,
        height: Double,
        center: Pt,
        unit: Double,
        t: Double
    ) {
        // From 1.44 the flood covers the screen, so the disc stops being drawn at the same moment.
        if (t >= score.CLOSED) return

        val line = PulseLine.shared

        // Follow the head, averaged over the last six 0.02 steps so the disc doesn't jitter.
        var lx = 0.0
        var ly = 0.0
        for (k in 0..5) {
            // Samples run from t back to t - 0.10, so the disc trails the head by about 0.05 on
            // average.
            val (p, _) = line.point(line.head(t - k * 0.02))
            lx += p.x / 6; ly += p.y / 6
        }
        val smoothed = Pt(lx, ly)

        // Shrinks slightly over the piece, in `unit`s.
        val scale = mix(1.10, 1.0, Ease.inOut(progress(t, 0.0, ShowreelScore.LENGTH))) * unit
        // The line's points are in `unit`s around the centre, so they are scaled before being
        // offset from `center`.
        val center2 = Pt(center.x + smoothed.x * scale, center.y + smoothed.y * scale)
        val beat = PulseTrace.beat(t) - 1
        // At t = 0 with beat 0, the radius is 120 × 1.10 = 132 units. Each unit of beat adds 50
        // before scaling.
        val r = (120 + 50 * beat) * scale

        // The mark colour on dark, the glow colour on light.
        val glow = if (palette.dark) palette.mark else palette.glow
        // The resting opacity is 0.10, and each unit of beat adds 0.12. The fade-in over 0.08–0.3
        // multiplies both.
        val intensity = beat * 0.12 + 0.10
        val fadeIn = Ease.out(progress(t, 0.08, 0.3))
        val c = glow.alpha(intensity * fadeIn)
        gc.fill(discPath(center2.x, center2.y, r), Gc.radial(center2, r, c, c.alpha(0.0)))
    }

    override fun draw(gc: Gc, t: Double) {
        // One finish instance serves both branches.
        val finish = PulseFinish(palette)

        // From 1.72 on, the trace and the full finish are no longer drawn, and only the glints
        // remain over the lockup.
        if (t >= score.STILL) {
            ShowreelLockup.draw(gc, palette)
            finish.drawGlints(gc, t)
            return
        }

        PulseTrace(palette).draw(gc, t)
        finish.draw(gc, t)
    }
}
