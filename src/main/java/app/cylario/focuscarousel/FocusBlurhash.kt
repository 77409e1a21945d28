/*
 * Turns a BlurHash string into an opaque square ARGB bitmap. The first character sets the
 * component grid and the second sets the AC scale. The remaining base83 colour factors are summed
 * as cosine waves for each pixel. image fronts decode with a 64-entry cache keyed by the hash
 * alone, and only successful results are stored.
 */
package app.cylario.focuscarousel

import android.graphics.Bitmap
import android.util.LruCache
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sign

/**
 * Decodes a BlurHash string (components + base83) into a small `sRGB` bitmap, with no dependency.
 * A throwing or malformed decode returns null. Decoded bitmaps are cached per hash in an
 * [android.util.LruCache].
 */
object FocusBlurhash {
    private const val ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz#\$%*+,-.:;=?@[]^_{|}~"
    private val cache = LruCache<String, Bitmap>(64)

    /** The decoded placeholder bitmap, or null when the hash is malformed. */
    fun image(hash: String, side: Int = 32): Bitmap? =
        cache.get(hash) ?: runCatching { decode(hash, side) }.getOrNull()?.also { cache.put(hash, it) }

    private fun decode(hash: String, side: Int): Bitmap? {
        if (hash.length < 6) return null
        val szf = base83(hash, 0, 1) ?: return null
        // One base83 digit packs both grid sizes: szf 21 gives yc = 3 and xc = 4, so a valid hash
        // is 4 + 2 * 12 = 28 characters long.
        val yc = szf / 9 + 1
        val xc = szf % 9 + 1
        if (hash.length != 4 + 2 * xc * yc) return null
        val qm = base83(hash, 1, 2) ?: return null
        // A single digit from 0 to 82 maps maximum into (0, 0.5], the scale that every AC
        // component is multiplied by.
        val maximum = ((qm + 1) / 166f)
        val colors = Array(xc * yc) { i ->
            if (i == 0) {
                // The DC term is four digits holding a 24-bit RGB value, which is converted to
                // linear light.
                val v = base83(hash, 2, 6) ?: return null
                floatArrayOf(linear(v shr 16), linear((v shr 8) and 0xff), linear(v and 0xff))
            } else {
                // Each AC factor is two digits, read as a base-19 triple of quantized channels.
                val v = base83(hash, 4 + i * 2, 6 + i * 2) ?: return null
                floatArrayOf(
                    acComponent(v / (19 * 19), maximum),
                    acComponent((v / 19) % 19, maximum),
                    acComponent(v % 19, maximum),
                )
            }
        }
        val w = side
        val h = side
        val pixels = IntArray(w * h)
        for (y in 0 until h) {
            for (x in 0 until w) {
                var r = 0f
                var g = 0f
                var b = 0f
                for (j in 0 until yc) {
                    for (i in 0 until xc) {
                        // Cosine basis for component (i, j); with i = 0 and j = 0 it is always 1,
                        // so the DC term sets the mean colour.
                        val basis = cos(PI.toFloat() * x * i / w) * cos(PI.toFloat() * y * j / h)
                        val c = colors[j * xc + i]
                        r += c[0] * basis
                        g += c[1] * basis
                        b += c[2] * basis
                    }
                }
                pixels[y * w + x] =
                    (0xff shl 24) or (srgb(r) shl 16) or (srgb(g) shl 8) or srgb(b)
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
    }

    private fun base83(hash: String, from: Int, to: Int): Int? {
        var value = 0
        for (i in from until to) {
            val digit = ALPHABET.indexOf(hash[i])
            if (digit < 0) return null
            value = value * 83 + digit
        }
        return value
    }

    private fun linear(value: Int): Float {
        val v = value / 255f
        return if (v <= 0.04045f) v / 12.92f else ((v + 0.055f) / 1.055f).pow(2.4f)
    }

    private fun srgb(value: Float): Int {
        // Clamps to 0..1, applies the sRGB transfer curve, then rounds to 0..255.
        val clamped = maxOf(0f, minOf(1f, value))
        val converted = if (clamped <= 0.0031308f) clamped * 12.92f else 1.055f * clamped.pow(1f / 2.4f) - 0.055f
        return maxOf(0, minOf(255, (converted * 255f + 0.5f).toInt()))
    }

    private fun acComponent(value: Int, maximum: Float): Float {
        // Maps 0..18 to -1..1, then squares while keeping the sign: 18 gives maximum and 9 gives
        // 0.
        val centered = (value - 9) / 9f
        return sign(centered) * centered * centered * maximum
    }
}
