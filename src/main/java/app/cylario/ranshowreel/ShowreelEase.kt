/*
 * Clamped interpolation helpers: progress maps a value onto 0..1 between bounds; mix blends
 * linearly.
 */
package app.cylario.ranshowreel

import kotlin.math.max
import kotlin.math.min

internal fun Double.progress(from: Double, to: Double): Double = min(1.0, max(0.0, (this - from) / (to - from)))

@JvmName("progressOf")
internal fun progress(t: Double, from: Double, to: Double): Double = t.progress(from, to)

internal val Double.clamped01: Double get() = min(1.0, max(0.0, this))

internal fun mix(a: Double, b: Double, k: Double): Double = a + (b - a) * k
