/*
 * Places each particle for the current frame. The orbit fields are set once; swarm() reads a
 * shared SwarmMoment to put the particle on an orbit around SwarmField.EYE. position() then blends
 * that point toward the seat by pulled(t). Dots spring in, sparks dive in, and leaders always stay
 * in the swarm.
 */
package app.cylario.ranshowreel

import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.pow
import kotlin.math.sin

/**
 * A particle's standing properties are fixed at creation; where it stands is computed each frame:
 * out in the swarm around the eye, then pulled in to its seat.
 */
class SwarmParticle {
    enum class Kind { DOT, SPARK, LEADER }

    private val score: SwarmScore = SwarmScore

    var kind: Kind = Kind.DOT
    var seat: Pt = Pt.ZERO
    var lands = 0.0
    var pull = 0.4
    var reach = 0.0
    var ray = 0.0
    var heading = 0.0
    var orbit = 0.0
    var winding = 1.0
    var size = 1.5
    var heat = 0.0
    var phase = 0.0

    /** Where the particle is in the swarm around the eye. */
    fun swarm(m: SwarmMoment): Pt {
        // The outward spread starts at t = 0.12 and approaches reach with time constant DRAG. At t
        // = 0.19 it has covered 1 − e⁻¹ ≈ 63% of reach.
        val rad = reach * (1 - exp(-(m.t - score.BURST).coerceAtLeast(0.0) / score.DRAG))
        // A small wobble per particle (1.6 turns per unit of t) as the swarm tightens; leaders don't wobble.
        val flux = if (kind == Kind.LEADER) 0.0 else 5 * m.tighten * sin(m.t * 10.053096491487338 + phase)
        val r = mix(rad, orbit, m.tighten) + flux
        // ray unwinds to nothing as melt reaches 1.
        val angle = heading + ray * (1 - m.melt) + winding * SwarmField.DIRECTION * m.spun
        return Pt(SwarmField.EYE.x + r * cos(angle), SwarmField.EYE.y + r * sin(angle))
    }

    fun position(m: SwarmMoment): Pt {
        val start = swarm(m)
        val f = pulled(m.t)
        return Pt(mix(start.x, seat.x, f), mix(start.y, seat.y, f))
    }

    /** 0 out in the swarm, 1 at its seat - how far it has come in from the swarm. */
    fun pulled(t: Double): Double {
        // The pull-in happens over a window of length pull that ends exactly at lands.
        val f = progress(t, lands - pull, lands)
        return when (kind) {
            Kind.DOT -> spring(f)
            Kind.SPARK -> dive(f)
            Kind.LEADER -> 0.0
        }
    }

    /** The seated radius, swelling briefly around 0.12 before it lands. */
    fun seatedRadius(t: Double): Double {
        val speed = exp(-((t - lands + 0.12) / 0.05).pow(2))
        // The base radius is 1.7. It peaks at 1.45 × 1.7 ≈ 2.47 when t = lands − 0.12.
        return (1 + speed * 0.45) * SwarmField.DOT_RADIUS
    }

    /** A copy with all the same properties. */
    fun copyOf(): SwarmParticle {
        val p = SwarmParticle()
        p.kind = kind; p.seat = seat; p.lands = lands; p.pull = pull; p.reach = reach
        p.ray = ray; p.heading = heading; p.orbit = orbit; p.winding = winding
        p.size = size; p.heat = heat; p.phase = phase
        return p
    }

    private companion object {
        /** A critically damped spring from 0 to 1, scaled to reach 1 at x = 1. */
        fun spring(x: Double): Double = when {
            x <= 0 -> 0.0
            x >= 1 -> 1.0
            else -> {
                val k = 5.5
                (1 - (1 + k * x) * exp(-k * x)) / (1 - (1 + k) * exp(-k))
            }
        }

        val dive = Ease.Bezier(0.5, 0.0, 1.0, 0.6)
    }
}
