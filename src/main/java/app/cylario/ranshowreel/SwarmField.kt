/*
 * Builds a fixed, seeded set of swarm particles and the seats they settle on inside the two letter
 * outlines. The letter polygons feed a jittered hexagonal grid of seats. Particles are built once,
 * in order: star leaders, then one dot per seat, then spare sparks. Each dot and spark is picked
 * from several candidates by a RingTally, which keeps the ring around EYE evenly filled at five
 * early moments. All randomness comes from hash(i, salt), so the index and salt fix every value
 * and every run gives the same swarm.
 */
package app.cylario.ranshowreel

import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.hypot
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

// The swarm's mathematics: the seats on the letters, the launch of each particle and the
// deterministic hash that seeds them.
object SwarmField {

    private const val ALIGNED_AT = 0.35
    const val COVER_RADIUS = 7.4
    const val DIRECTION = 1.0
    const val DOT_RADIUS = 1.7
    private const val LEAD = 0.15
    const val SPACING = 5.0
    private const val SPARES = 36

    private val score = SwarmScore

    val EYE: Pt = Pt.ZERO

    /**
     * Leaders per star, by star index: 0 is the big star with three leaders, 1 is the small star
     * with two.
     */
    private val leadersPerStar = listOf(3, 2)
    /**
     * Winding candidates tried for every seated dot; RingTally keeps the one whose path leaves the
     * ring evenest.
     */
    private val windings = listOf(0.72, 0.86, 1.0, 1.14, 1.28, 1.42)

    /** A seeded deterministic hash in [0,1). */
    fun hash(i: Int, salt: Int): Double {
        // Index and salt are mixed into one 64-bit state, so the same pair always yields the same
        // value.
        var x = i.toLong() * 7919L + salt.toLong() * 104729L + -7046029254386353131L
        x = (x xor (x ushr 30)) * -4658895280553007687L
        x = (x xor (x ushr 27)) * -7723592293110705685L
        x = x xor (x ushr 31)
        // The top 53 bits divided by 2^53 give a value of at least 0 and below 1.
        return (x ushr 11).toDouble() / 9_007_199_254_740_992.0
    }

    /** Spiral angle over time: zero until 0.24, eased in until 0.70, then growing linearly. */
    fun spin(t: Double): Double {
        val d = t - score.SPIN_FROM
        if (d <= 0.0) return 0.0
        val span = score.SPIN_PEAK - score.SPIN_FROM
        if (d >= span) {
            // Past the ease the slope is 10 per unit of time. The eased part also ends at 2.3 with
            // slope 10, so the curve has no jump or kink at t = 0.70.
            return (span / 2 + d - span) * score.SPIN_RATE
        }
        val u = d / span
        val u3 = u * u * u
        // At t = 0.47, u = 0.5 and u3 = 0.125, so the angle is 4.6 × (0.125 − 0.03125) ≈ 0.431.
        return 4.6 * (u3 - u * u3 / 2)
    }

    /** Wrap an angle into the range -π..<π. */
    fun wrap(angle: Double): Double {
        val r = (angle + PI).rem(2 * PI)
        // rem keeps the sign of its input, so a negative remainder is lifted by 2π. For example,
        // wrap(4.0) gives 0.858 − π ≈ −2.283.
        return (if (r < 0) r + 2 * PI else r) - PI
    }

    /** Jittered points on a hexagonal grid over the letters, kept only where they sit
     *  well inside the letters. */
    val seats: List<Pt> by lazy {
        val letters = reshPolygon + nunPolygon
        val minX = letters.minOf { it.x }
        val maxX = letters.maxOf { it.x }
        val minY = letters.minOf { it.y }
        val maxY = letters.maxOf { it.y }
        // Rows of a hexagonal grid are √3/2 × 5 ≈ 4.33 apart.
        val rowHeight = sqrt(3.0) * SPACING / 2
        val out = mutableListOf<Pt>()
        var y = minY + rowHeight / 2
        var row = 0
        while (y < maxY) {
            // Odd rows start half a spacing further right, which staggers the rows into hexagons.
            var x = minX + if (row % 2 == 0) SPACING / 2.0 else SPACING
            while (x < maxX) {
                // The row and x form the hash key, so each grid point keeps the same jitter of at
                // most ±0.35 on each axis.
                val id = row * 64 + x.toInt()
                val jit = Pt(x + 0.7 * (hash(id, 1) - 0.5), y + 0.7 * (hash(id, 2) - 0.5))
                if (isWellInside(jit)) out.add(jit)
                x += SPACING
            }
            y += rowHeight
            row += 1
        }
        out
    }

    /** Inside the letters, and so are eight points around it at the dot's radius. */
    private fun isWellInside(p: Pt): Boolean {
        if (!inLetters(p)) return false
        for (k in 0 until 8) {
            val a = k * PI / 4
            // The ring radius 1.7 matches DOT_RADIUS, so a kept seat's whole dot falls inside the
            // letters.
            if (!inLetters(Pt(p.x + cos(a) * DOT_RADIUS, p.y + sin(a) * DOT_RADIUS))) return false
        }
        return true
    }

    /**
     * A point counts as inside when either letter's polygon holds it under the winding rule.
     */
    private fun inLetters(p: Pt): Boolean =
        windingContains(reshPolygon, p) || windingContains(nunPolygon, p)

    private val reshPolygon: List<Pt> by lazy { flatten(ShowreelShapes.resh) }
    private val nunPolygon: List<Pt> by lazy { flatten(ShowreelShapes.nun) }

    /** Time at which the particle of this seat arrives: earlier for seats further right. */
    fun arrival(seat: Int): Double =
        mix(score.WAVE_FROM, score.WAVE_TO, (75 - seats[seat].x) / 150) + (hash(seat, 10) - 0.5) * 0.03

    /** Every particle, built once: the star leaders, one dot per seat and the spare sparks,
     *  each candidate picked so the ring stays evenly filled (RingTally). */
    val particles: List<SwarmParticle> by lazy {
        val tally = RingTally()
        val list = mutableListOf<SwarmParticle>()
        leadersPerStar.forEachIndexed { star, count ->
            repeat(count) { rank -> list.add(tally.add(leader(list.size, star, rank, count))) }
        }
        repeat(seats.size) { seat ->
            val n = list.size
            // All six candidates share index n and differ only in winding. Only the chosen one is
            // added to the tally.
            list.add(tally.add(tally.evenest(windings.map { dot(n, seat, it) })))
        }
        repeat(SPARES) {
            val n = list.size
            val spark = tally.add(tally.evenest((0 until 16)
                .map { k -> spare(n, k * PI / 8) }))
            // A spark takes the seat nearest to where it is at t = 1.18.
            val at = spark.swarm(SwarmMoment(1.1800000000000002))
            // If there are no seats, the spark falls back to Pt.ZERO.
            spark.seat = seats.minByOrNull { it.distance(at) } ?: Pt.ZERO
            list.add(spark)
        }
        list
    }

    /** A leader: flies out and lands on the center of its star; ranks land 0.02 apart. */
    private fun leader(i: Int, star: Int, rank: Int, count: Int): SwarmParticle {
        val big = star == 0
        val st = if (big) ShowreelShapes.bigStar else ShowreelShapes.smallStar
        return SwarmParticle().apply {
            kind = SwarmParticle.Kind.LEADER
            seat = st.center
            orbit = st.center.distance(EYE)
            // Indices 0, 1, 2 and 3 point at −π/2, 0, π/2 and π, with jitter of at most ±0.03.
            heading = i % 4 * PI / 2 - PI / 2 + 0.06 * (hash(i, 1) - 0.5)
            reach = 215 + 30 * hash(i, 2)
            size = 2.8
            heat = 1.0
            phase = hash(i, 6) * (2 * PI)
            // The last rank lands last. For three big-star leaders, ranks 0 to 2 land at 1.40,
            // 1.42 and 1.44.
            lands = (if (big) score.BIG_STAR else score.SMALL_STAR) - (count - 1 - rank) * 0.02
            // Winding whose total turn ends on the star's bearing, in whole laps nearest 1.2.
            val level = spin(lands)
            val along = wrap((atan2(st.center.y - EYE.y, st.center.x - EYE.x) - heading) * DIRECTION)
            // along is the wrapped turn from heading to the star's bearing. Whole laps are added
            // until the turn is nearest 1.2 × level, and dividing by level makes winding × level
            // equal that turn. For lands 1.44, level = 9.7 and the target is 11.64. With along =
            // 0.5, the laps come to 2, so winding = (0.5 + 4π) / 9.7 ≈ 1.35.
            winding = (along + roundAway((1.2 * level - along) / (2 * PI)) * (2 * PI)) / level
        }
    }

    /** A seated particle: lands on its seat at the seat's arrival time. */
    private fun dot(i: Int, seat: Int, winding: Double): SwarmParticle {
        val pt = seats[seat]
        // The arrival fraction is 0 at x = 75 and 1 at x = −75, plus a jitter of at most ±0.015.
        val lands = arrival(seat)
        val pull = 0.10 * hash(i, 11) + 0.36
        val toEye = atan2(pt.y - EYE.y, pt.x - EYE.x)
        // The heading is set back from the seat's bearing by LEAD plus the turn the spiral reaches
        // at lands − 0.65 × pull, scaled by this winding. pull lies in [0.36, 0.46).
        return launch(i, toEye - LEAD - DIRECTION * winding * spin(lands - 0.65 * pull)).apply {
            this.winding = winding
            this.seat = pt
            this.lands = lands
            this.pull = pull
        }
    }

    /** A spark launched around the given heading. */
    private fun spare(i: Int, heading: Double): SwarmParticle =
        launch(i, heading + hash(i, 9) * 0.3).apply {
            kind = SwarmParticle.Kind.SPARK
            winding = mix(0.78, 1.42, hash(i, 8))
            // Sparks land between 1.32 and 1.34.
            lands = score.LOCK - hash(i, 12) * 0.02
            pull = 0.30
        }

    /** Launch state, baked once per particle: most get a ray bent off the nearest axis and a
     *  long reach, the rest only a shorter reach. */
    private fun launch(i: Int, circling: Double): SwarmParticle = SwarmParticle().apply {
        heading = wrap(circling)
        if (hash(i, 0) < 0.7) {
            // f/2 is the axis nearest the heading, a multiple of π/2. Heading 1.2 gives 1.2 /
            // (π/2) ≈ 0.76, which rounds to 1, so the axis is π/2.
            val f = roundAway(heading / (PI / 2)) * PI
            val h1 = mix(34.0, 210.0, hash(i, 2).pow(0.85))
            val t = 1.0 - h1 / 215
            val f1 = 2.0 * hash(i, 1) - 1
            // The sideways offset is at most 44 and shrinks as h1 nears 215. Since h1 ≤ 210, t
            // stays positive.
            val h2 = 44 * t.pow(1.6) * f1
            ray = wrap(f / 2 + atan2(h2, h1) - heading)
            reach = hypot(h1, h2)
        } else {
            reach = mix(45.0, 130.0, hash(i, 2))
        }
        // Longer reach moves the orbit from 100 toward 136, clamped at both ends, with jitter of
        // ±3.
        orbit = mix(100.0, 136.0, ((reach - 34) / 190).clamped01) + 6 * (hash(i, 3) - 0.5)
        size = mix(1.1, 1.9, hash(i, 4))
        // The exponent 1.6 skews heat toward low values.
        heat = hash(i, 5).pow(1.6)
        phase = hash(i, 6) * (2 * PI)
    }

    /**
     * Halves round away from zero: 2.5 gives 3 and −2.5 gives −3.
     */
    private fun roundAway(x: Double): Double =
        if (x < 0.0) -floor(-x + 0.5) else floor(x + 0.5)

    /** Counts particles per ring sector (12 around the eye) at five moments, so the evenest
     *  of several candidates can be picked. A particle is counted only at moments before it
     *  starts to settle. */
    private class RingTally {
        private val moments = listOf(0.20, 0.40, 0.55, 0.70, 0.85).map(::SwarmMoment)

        // [moment][sector]
        private val counts = Array(moments.size) { IntArray(12) }

        private fun bins(p: SwarmParticle): List<Int?> = moments.map { moment ->
            if (moment.t >= p.lands - p.pull) {
                // Once moment.t reaches lands − pull, the particle adds nothing to any sector at
                // that moment.
                null // settling by this moment: it holds no sector then
            } else {
                val pt = p.swarm(moment)
                val a = atan2(pt.y - EYE.y, pt.x - EYE.x)
                // Adding 1 keeps the value positive for atan2's range, so angle 0 is sector 0, π/2
                // is sector 3 and −π is sector 6.
                floor((a / (2 * PI) + 1) * 12).toInt() % 12
            }
        }

        /** How crowded this particle's sectors already are; smaller is emptier. */
        private fun crowding(p: SwarmParticle): Int =
            bins(p).withIndex().sumOf { (m, b) -> if (b == null) 0 else counts[m][b] }

        /** Among candidates, the one whose sectors are emptiest. */
        fun evenest(choices: List<SwarmParticle>): SwarmParticle {
            val crowdings = choices.map { crowding(it) }
            // Ties go to the earliest candidate, since minByOrNull keeps the first minimum.
            return choices[crowdings.indices.minByOrNull { crowdings[it] } ?: 0]
        }

        /** Count this particle in its sector at each moment. */
        fun add(p: SwarmParticle): SwarmParticle {
            // Every later evenest call sees these counts, so the order in which particles are
            // added shapes the choices.
            bins(p).forEachIndexed { m, b -> if (b != null) counts[m][b]++ }
            return p
        }
    }
}
