/*
 * Maps a 0–1 timing fraction to eased progress. A Bezier finds the curve parameter whose x equals
 * the input, by Newton steps with a bisection fallback, and returns that parameter's y. inverse
 * bisects over invoke. spring and wobble are closed-form formulas clamped at the ends.
 */
package app.cylario.ranshowreel

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.sin

/**
 * Easing curves: CSS-style cubic-bezier solved numerically, plus a damped spring and wobble.
 */
object Ease {
    class Bezier(private val x1: Double, private val y1: Double, private val x2: Double, private val y2: Double) {
        /**
         * Cubic Bézier from (0,0) to (1,1) in Horner form; for out (x1 0.16, x2 0.3) it is 0.58t³
         * − 0.06t² + 0.48t, which is 1 at t = 1.
         */
        private fun sampleX(t: Double): Double =
            ((1 - 3 * x2 + 3 * x1) * t + (3 * x2 - 6 * x1)) * t * t + 3 * x1 * t
        private fun sampleY(t: Double): Double =
            ((1 - 3 * y2 + 3 * y1) * t + (3 * y2 - 6 * y1)) * t * t + 3 * y1 * t
        /**
         * Derivative of sampleX, the slope for each Newton step.
         */
        private fun slopeX(t: Double): Double =
            (1 - 3 * x2 + 3 * x1) * 3 * t * t + 2 * (3 * x2 - 6 * x1) * t + 3 * x1

        /** Value at timing-fraction [x] — Newton on t, bisection fallback. */
        operator fun invoke(x: Double): Double {
            if (x <= 0) return 0.0
            if (x >= 1) return 1.0
            var t = x
            repeat(8) {
                val err = sampleX(t) - x
                if (abs(err) < 1e-6) return sampleY(t)
                val d = slopeX(t)
                // A near-flat slope would blow up the step, so it is skipped; t then stays put,
                // every later pass skips too, and bisection takes over.
                if (abs(d) < 1e-6) return@repeat
                t -= err / d
            }
            // Bisection relies on sampleX rising with t, which holds when x1 and x2 lie in 0..1,
            // as for every curve here.
            var lo = 0.0; var hi = 1.0; t = x
            repeat(32) {
                val e = sampleX(t)
                if (abs(e - x) < 1e-6) return sampleY(t)
                if (e < x) lo = t else hi = t
                t = (lo + hi) / 2
            }
            return sampleY(t)
        }

        /** The timing-fraction whose curve value reaches [y], found by bisection. */
        fun inverse(y: Double): Double {
            // Each of the 40 halvings calls invoke, leaving a bracket about 1e-12 wide; y ≤ 0
            // gives about 0 and y > 1 about 1.
            var lo = 0.0; var hi = 1.0
            repeat(40) {
                val m = (lo + hi) / 2
                if (invoke(m) < y) lo = m else hi = m
            }
            return (lo + hi) / 2
        }
    }

    // The named curves.
    val out = Bezier(0.16, 1.0, 0.3, 1.0)
    val `in` = Bezier(0.55, 0.0, 0.85, 0.2)
    val inOut = Bezier(0.65, 0.0, 0.35, 1.0)
    val fall = Bezier(0.50, 0.0, 0.95, 0.45)
    val snap = Bezier(0.10, 0.90, 0.20, 1.0)
    val push = Bezier(0.70, 0.0, 1.0, 0.50)
    val fade = Bezier(0.25, 0.10, 0.25, 1.0)

    /** A damped spring from 0 to 1 that overshoots and settles. */
    fun spring(x: Double, bounces: Double = 1.5, damping: Double = 5.0): Double {
        if (x <= 0) return 0.0
        if (x >= 1) return 1.0
        // At x = 0.5 with defaults: exp(−2.5) ≈ 0.082 and cos(0.75π) ≈ −0.707, times 0.5 gives ≈
        // 1.029, the overshoot; the (1 − x) factor pins the end at 1.
        return 1 - exp(-damping * x) * cos(PI * bounces * x) * (1 - x)
    }

    /** Damped oscillation around zero, ending at zero. */
    fun wobble(x: Double, cycles: Double = 2.0, damping: Double = 4.0): Double {
        if (x <= 0 || x >= 1) return 0.0
        // At x = 0.125: sin(π/2) = 1, exp(−0.5) ≈ 0.607, times 0.875 gives ≈ 0.53; the envelope
        // shrinks to 0 at x = 1.
        return sin(cycles * 2 * PI * x) * exp(-damping * x) * (1 - x)
    }
}
