/*
 * Holds colours as 0..1 doubles so they can be blended and faded, then packs them into Android
 * ARGB ints for drawing.
 */
package app.cylario.ranshowreel

import android.graphics.Color

/**
 * A colour as four channels in 0..1.
 */
data class Rgba(val r: Double, val g: Double, val b: Double, val a: Double = 1.0) {
  /** From a 0xRRGGBB value, fully opaque. */
  constructor(hex: Int) : this(
      ((hex shr 16) and 0xFF) / 255.0,
      ((hex shr 8) and 0xFF) / 255.0,
      (hex and 0xFF) / 255.0,
  )

  /** Linear blend toward [other] by [k]. */
  fun mix(other: Rgba, k: Double): Rgba =
      Rgba(r + (other.r - r) * k, g + (other.g - g) * k, b + (other.b - b) * k, a + (other.a - a) * k)

  /**
   * Scales the existing alpha rather than replacing it, so alpha(0.5) on a = 0.8 gives 0.4.
   */
  fun alpha(value: Double): Rgba = Rgba(r, g, b, a * value)

  /** Packs into an Android ARGB int; each channel is clamped and rounded to 8 bits. */
  fun argb(opacity: Double = 1.0): Int {
    // Adding 0.5 before truncation rounds to the nearest value, so 0.5 becomes 128.
    fun channel(v: Double): Int = (v.coerceIn(0.0, 1.0) * 255.0 + 0.5).toInt()
    return Color.argb(channel(a * opacity), channel(r), channel(g), channel(b))
  }
}
