/*
 * Draws a swarm of particles that fly in, settle on the letters and bloom them into the lockup, in
 * stage units. The stage reads flood and hits from it: flood opens the ground disc from
 * SwarmField.EYE at 1.34, and hits drive the camera. draw layers SwarmLight passes around the
 * letters and the flights, and the bloom mask from drawLetters feeds the flash. From 1.68 on, only
 * the lockup and glints are drawn.
 */
package app.cylario.ranshowreel

// Timeline on the master clock (seconds):
//   0.12       the swarm takes flight
//   1.34-1.47  seated dots bloom into the letters
//   1.68-end   the settled lockup
class ShowreelSwarmPiece(private val palette: ShowreelPalette) : ShowreelPiece {

  private val score = SwarmScore

  override val flood = score.LOCK to SwarmField.EYE

  // Camera kicks and taps at the piece's beats.
  override val hits = listOf(
      ShowreelHit(score.BURST, 0.35, ShowreelHit.Tap.SOFT),
      ShowreelHit(score.LOCK, 1.00, ShowreelHit.Tap.RIGID),
      ShowreelHit(score.SMALL_STAR, 0.00, ShowreelHit.Tap.LIGHT),
  )

  // Ambient glow behind the swarm, gone once the flood has bloomed.
  override fun drawBackdrop(gc: Gc, width: Double, height: Double, center: Pt, unit: Double, t: Double) {
    val fadeAtEta = progress(t, score.LOCK, score.LOCK + score.FLASH_LENGTH)

    // The sparkle starts at 1 at 0.12 and decays with a time constant of 0.14 s, so it is about
    // 0.37 at 0.26.
    val sparkle = if (t < score.BURST) 0.0 else kotlin.math.exp(-(t - score.BURST) / 0.14)
    // The charge rises to 0.55 by the flood moment. The brighter of sparkle and charge wins, and
    // both fade out over 0.32 s.
    val charge = Ease.inOut(progress(t, 0.3, score.LOCK)) * 0.55
    val life = maxOf(sparkle, charge) * (1 - fadeAtEta)
    if (life <= 0.002) return

    val reach = 230 * unit
    // A dark palette uses 0.9 alpha for the glow and a light one uses 0.34.
    val hue = palette.glow.alpha(life * if (palette.dark) 0.9 else 0.34)
    gc.fill(
        discPath(center.x, center.y, reach),
        Gc.radial(center, reach, hue, hue.alpha(0.0))
    )
  }

  override fun draw(gc: Gc, t: Double) {
    // A new SwarmLight is built on every frame.
    val light = SwarmLight(palette)

    if (t >= score.STILL) {
      // Settled: the lockup with its glints.
      ShowreelLockup.draw(gc, palette)
      light.drawGlints(gc, t)
      return
    }

    // Pass 1: under the letters.
    light.drawStrike(gc, t)

    // Pass 2: letters, bloom-filled from the seated dots
    val bloomMask = drawLetters(gc, t)

    // Pass 3: the flights, over the letters
    drawFlight(gc, t)

    // Pass 4: flash, over the bloom mask when there is one
    light.drawFlash(gc, t, bloomMask)

    // Pass 5 + glints: the action stays on top
    light.drawStars(gc, t)
    light.drawGlints(gc, t)
  }

  // Seated dots grow into discs that reveal the letters; returns the mask while blooming.
  private fun drawLetters(gc: Gc, t: Double): android.graphics.Path? {
    val mark = palette.mark
    if (t >= score.FUSED) {
      gc.fill(ShowreelLockup.letters, mark)
      return null
    }

    // Only DOT particles that have landed become discs, and their radius grows from 1.7 to 7.4
    // with the bloom.
    val bloom = bloom(progress(t, score.LOCK, score.FUSED))
    val seated = android.graphics.Path()
    val born = mix(SwarmField.DOT_RADIUS, SwarmField.COVER_RADIUS, bloom)
    for (particle in SwarmField.particles) {
      if (particle.kind != SwarmParticle.Kind.DOT || t < particle.lands) continue
      seated.addCircle(
          particle.seat.x.toFloat(), particle.seat.y.toFloat(), born.toFloat(),
          android.graphics.Path.Direction.CW
      )
    }
    // With no bloom yet, the seated dots are drawn plainly and there is no mask for the flash.
    if (bloom <= 0) {
      gc.fill(seated, mark)
      return null
    }

    val (opacity, plus, blur) = Triple(gc.opacity, gc.plus, gc.blur)
    gc.canvas.save()
    try {
      // The letters show only inside the growing discs.
      gc.clip(seated)
      gc.fill(ShowreelLockup.letters, mark)
    } finally {
      gc.canvas.restore()
      gc.opacity = opacity
      gc.plus = plus
      gc.blur = blur
    }
    return seated
  }

  // Comet streaks: ink while in flight, mark once seated
  private fun drawFlight(gc: Gc, t: Double) {
    if (t <= score.BURST) return
    val bright = Ease.out(progress(t, score.BURST, score.BURST + 0.05))
    // The compression decays with a time constant of 0.2 s and pushes every streak toward full
    // heat early in the flight.
    val compression = kotlin.math.exp(-(t - score.BURST) / 0.2)

    val now = SwarmMoment(t)
    // The tail samples clamp to 0.12, so a tail never reaches back before take-off.
    val backFollower = SwarmMoment((t - 0.024).coerceAtLeast(score.BURST))
    val backLeader = SwarmMoment((t - 0.045).coerceAtLeast(score.BURST))

    val (opacity, plus, blur) = Triple(gc.opacity, gc.plus, gc.blur)
    gc.canvas.save()
    try {
      // gc.plus is restored in finally.
      gc.plus = true // overlaps brighten
      for (p in SwarmField.particles) {
        val isDot = p.kind == SwarmParticle.Kind.DOT
        val isLead = p.kind == SwarmParticle.Kind.LEADER
        val lag = if (isLead) 0.045 else 0.024
        // Dots vanish as they land; the rest fade out over their lag.
        if (t >= p.lands + if (isDot) 0.0 else lag) continue

        val seated = p.pulled(t)
        // Non-dot particles stay drawn at their seat through their lag, while life fades them to
        // zero.
        val drawnNow = if (t < p.lands) p.position(now) else p.seat
        val drawnBack = p.position(if (isLead) backLeader else backFollower)
        val life = if (isDot) 1.0 else 1 - progress(t, p.lands, p.lands + lag)
        val width = (if (isDot) mix(p.size, p.seatedRadius(t), seated) else p.size) *
            bright * life
        val hot = mix(p.heat, 1.0, compression)
        // Twinkle, nine times a second.
        val twinkle = kotlin.math.sin(56.548667764616276 * t + p.phase) * 0.2 + 0.8
        // As a dot is pulled in, its colour moves from ink to mark and its alpha moves from the
        // twinkle, which ranges from 0.6 to 1.0, to a steady 1.
        val water = ink(hot).mix(palette.mark, if (isDot) seated else 0.0)

        gc.fill(
            SwarmLight.streak(drawnNow, drawnBack, width), water.alpha(mix(twinkle, 1.0, seated))
        )
      }
    } finally {
      gc.canvas.restore()
      gc.opacity = opacity
      gc.plus = plus
      gc.blur = blur
    }
  }

  private fun ink(hot: Double): Rgba {
    // At heat 1, ink gives shine on a dark palette and mark on a light one.
    val (lo, hi) = if (palette.dark) palette.mark to palette.shine
    else palette.shine to palette.mark
    return lo.mix(hi, hot)
  }

  private companion object {
    /**
     * The curve is built once in the companion and shared by every instance.
     */
    val bloomCurve = Ease.Bezier(0.40, 0.0, 0.20, 1.0)

    // Eases progress through the bloom.
    fun bloom(x: Double): Double = bloomCurve(x)
  }
}
