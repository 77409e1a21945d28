/*
 * Renders one frame of the showreel: a full-frame ground, then the piece's acts in stage space,
 * and during the exit three zooming echoes of those acts. Each pass saves the canvas and copies
 * gc.opacity, plus and blur, then restores all of them in finally, so no pass leaks transforms or
 * paint state into the next. Stage space is a translate to the centre, a scale by unit and a
 * camera driven by the piece's hits.
 */
package app.cylario.ranshowreel

// Draws a piece over its ground, then zooms echoes of it away as the exit runs.
class ShowreelStage(
    private val palette: ShowreelPalette,
    make: (ShowreelPalette) -> ShowreelPiece,
) {
  private val piece = make(palette)
  private val score = ShowreelScore

  fun draw(gc: Gc, width: Double, height: Double, t: Double, exit: Double) {
    // A 390-wide frame gets unit 1; a 780-wide frame gets unit 2.
    val unit = width / 390.0

    val centre = Pt(width / 2, 400.0 * height / 844.0)

    // The ground fades out over the later part of the exit.
    val groundOut = Ease.fade(progress(exit, score.EXIT_GROUND_HOLD, 1.0))

    val (groundOpacity, groundPlus, groundBlur) = Triple(gc.opacity, gc.plus, gc.blur)
    gc.canvas.save()
    try {
      gc.opacity = 1 - groundOut
      gc.layer { drawGround(this, width, height, centre, unit, t) }
    } finally {
      gc.canvas.restore()
      gc.opacity = groundOpacity
      gc.plus = groundPlus
      gc.blur = groundBlur
    }

    // With no exit the acts are drawn once, and the echo loop is skipped.
    if (exit <= 0) {
      val (actsOpacity, actsPlus, actsBlur) = Triple(gc.opacity, gc.plus, gc.blur)
      gc.canvas.save()
      try {
        enterStage(gc, centre, unit, t)
        drawActs(gc, t)
      } finally {
        gc.canvas.restore()
        gc.opacity = actsOpacity
        gc.plus = actsPlus
        gc.blur = actsBlur
      }
      return
    }

    // The whole stage pulls back slightly as the exit starts.
    val pull = 1 - Ease.inOut(progress(exit, 0.0, score.EXIT_BREATH)) * 0.05

    // Echoes of the acts, farthest first, zoom past the camera and fade.
    for (depth in 2 downTo 0) {
      // Each deeper echo starts 0.07 later on the exit clock: at exit 0.3, depth 2 sees 0.16 and
      // depth 1 sees 0.23.
      val lag = ((exit - depth * 0.07).coerceAtLeast(0.0))
      val breath = Ease.push(progress(lag, score.EXIT_BREATH, 1.0))

      val scale = mix(1.0, 7.4, breath) * pull
      // The front echo has full weight, depth 1 has 0.32 and depth 2 has 0.16, all scaled by 1 -
      // breath.
      val alpha = (1 - breath) * (if (depth == 0) 1.0 else 0.32 / depth)

      if (alpha <= 0.001) continue

      val (echoOpacity, echoPlus, echoBlur) = Triple(gc.opacity, gc.plus, gc.blur)
      gc.canvas.save()
      try {
        enterStage(gc, centre, unit, t)
        gc.opacity = alpha
        // The echo zoom comes after the camera, so it scales about the stage centre.
        gc.scale(scale)
        gc.layer { drawActs(this, t) }
      } finally {
        gc.canvas.restore()
        gc.opacity = echoOpacity
        gc.plus = echoPlus
        gc.blur = echoBlur
      }
    }
  }

  private fun enterStage(gc: Gc, centre: Pt, unit: Double, t: Double) {
    // The camera's sway and tilt come after scale(unit), so they are in stage units.
    gc.translate(centre.x, centre.y)
    gc.scale(unit)
    applyCamera(gc, t)
  }

  private fun drawActs(gc: Gc, t: Double) {
    if (t < score.LENGTH) {
      piece.draw(gc, t)
      return
    }
    ShowreelLockup.draw(gc, palette)
  }

  private fun applyCamera(gc: Gc, t: Double) {
    val settle = Ease.inOut(progress(t, 0.0, score.LENGTH))

    var sway = 0.0;
    var orbit = 0.0

    for (hit in piece.hits) {
      // Hits with a camera weight of zero or less add neither sway nor orbit.
      if (hit.camera <= 0) continue
      val s = Ease.wobble(progress(t, hit.at, hit.at + 0.3), cycles = 1.0, damping = 4.0)
      val o = Ease.wobble(progress(t, hit.at, hit.at + 0.24), cycles = 3.0, damping = 3.0)
      // A hit with camera 1.0 adds up to 0.03 × its wobble to the zoom and 2.4 stage units × its
      // wobble to the sway.
      orbit += hit.camera * 0.03 * o;
      sway += hit.camera * 2.4 * s
    }

    gc.translate(sway, 0.0)

    // Eases the tilt from -2° to 0° as the settle runs.
    gc.rotate((1 - Ease.inOut(progress(t, 0.0, score.CAMERA_LEVEL))) * score.CAMERA_TILT)

    // settle brings the zoom from 1.1 down to 1.0 over the first two seconds.
    val scale = mix(score.CAMERA_FROM, 1.0, settle) + orbit
    gc.scale(scale, scale)
  }

  private fun drawGround(
    gc: Gc, width: Double, height: Double, centre: Pt, unit: Double, t: Double
  ) {
    val raw = rectPath(0.0, 0.0, width, height)
    gc.fill(raw, palette.launch.alpha(Ease.inOut(progress(t, 0.0, score.LIGHTS_DOWN))))
    piece.drawBackdrop(gc, width, height, centre, unit, t)

    val (moment, source) = piece.flood ?: return
    val blooms = Ease.out(progress(t, moment, moment + score.FLOODING))
    if (blooms <= 0) return

    // The flood source is in stage units, so it is scaled by unit and offset from the centre.
    val origin = Pt(centre.x + source.x * unit, centre.y + source.y * unit)

    // Fully bloomed, the disc covers the whole frame.
    val reach = Math.hypot(width, height) * 1.25 * blooms
    val disc = discPath(origin.x, origin.y, reach)

    val (opacity, plus, blur) = Triple(gc.opacity, gc.plus, gc.blur)
    gc.canvas.save()
    try {
      gc.clip(disc)

      gc.fill(
        raw, Gc.linear(
          Pt(0.0, 0.0), Pt(0.0, height), listOf(palette.ground, palette.groundEnd)
        )
      )

      // The pool starts 1.6 times its size at the flood moment and shrinks to 1.0 over 0.6
      // seconds.
      val life = 1 + 0.6 * (1 - progress(t, moment, moment + 0.3 + 0.3))

      // For a dark palette on a 390 by 844 frame with life 1, radius is 390 × 0.9 × 0.70 = 245.7,
      // and squash is 844 × 0.5 / 351 ≈ 1.20.
      fillPool(
        gc, glow = palette.glow, centre = Pt(width / 2, height * pool[2]),
        radius = width * pool[0] * pool[3] * life, squash = height * pool[1] / (width * pool[0])
      )
    } finally {
      gc.canvas.restore()
      gc.opacity = opacity
      gc.plus = plus
      gc.blur = blur
    }

    if (blooms < 1.0) {
      val edge = if (palette.dark) palette.mark else palette.shine
      // The rim fades from 0.55 alpha and thins from 14 units to nothing as blooms reaches 1.
      gc.stroke(disc, edge.alpha(0.55 * (1 - blooms)), 14.0 * unit * (1 - blooms))
    }
  }

  // Glow pool: width factor, height factor, vertical position, radius factor.
  private val pool: DoubleArray =
    if (palette.dark) doubleArrayOf(0.9, 0.5, 0.45, 0.70)
    else doubleArrayOf(1.2, 0.6, 0.42, 0.62)

  private fun fillPool(gc: Gc, glow: Rgba, centre: Pt, radius: Double, squash: Double) {
    val (opacity, plus, blur) = Triple(gc.opacity, gc.plus, gc.blur)
    gc.canvas.save()
    try {
      gc.translate(centre.x, centre.y)
      // Scaling y by squash stretches the round radial fill into an ellipse whose vertical
      // half-axis is radius × squash.
      gc.scale(1.0, squash)
      gc.fill(
        discPath(0.0, 0.0, radius), Gc.radial(
          Pt.ZERO, radius, glow, glow.alpha(0.0)
        )
      )
    } finally {
      gc.canvas.restore()
      gc.opacity = opacity
      gc.plus = plus
      gc.blur = blur
    }
  }
}
