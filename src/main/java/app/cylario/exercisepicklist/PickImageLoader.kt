/*
 * load() returns a cached bitmap when one is present, or else decodes at a power-of-two sample
 * size and stores the result, while cached() only reads the cache. Each decode reads the bounds
 * first, then decodes again with the computed sample.
 */
package app.cylario.exercisepicklist

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LruCache
import java.io.File
import java.net.URL

/**
 * Decodes and LRU-caches a pick row's photo, downsampled to the requested size.
 * http(s) and `file://` URIs are read as bytes; anything else is looked up as a
 * drawable resource name.
 */
internal object PickImageLoader {
  /**
   * Capacity is 24 MiB counted in bitmap bytes through sizeOf, so eviction tracks memory rather
   * than entry count.
   */
  private val cache =
      object : LruCache<String, Bitmap>(24 * 1024 * 1024) {
        override fun sizeOf(key: String, value: Bitmap) = value.byteCount
      }

  fun cached(uri: String): Bitmap? = cache.get(uri)

  fun load(context: Context, uri: String, reqW: Int, reqH: Int): Bitmap? {
    cache.get(uri)?.let {
      return it
    }
    // Decode errors, including network and file failures, yield null and cache nothing, so a later
    // call tries again.
    val bmp = runCatching { decode(context, uri, reqW, reqH) }.getOrNull() ?: return null
    cache.put(uri, bmp)
    return bmp
  }

  private fun decode(context: Context, uri: String, reqW: Int, reqH: Int): Bitmap? {
    val bytes =
        when {
          uri.startsWith("http://") || uri.startsWith("https://") ->
              URL(uri).openStream().use { it.readBytes() }
          uri.startsWith("file://") -> File(uri.removePrefix("file://")).readBytes()
          else -> null
        }
    if (bytes != null) {
      val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
      BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
      val o = BitmapFactory.Options().apply { inSampleSize = sample(bounds, reqW, reqH) }
      return BitmapFactory.decodeByteArray(bytes, 0, bytes.size, o)
    }
    val id = context.resources.getIdentifier(uri, "drawable", context.packageName)
    // getIdentifier returns 0 when no drawable has that name.
    if (id == 0) return null
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeResource(context.resources, id, bounds)
    val o = BitmapFactory.Options().apply { inSampleSize = sample(bounds, reqW, reqH) }
    return BitmapFactory.decodeResource(context.resources, id, o)
  }

  private fun sample(o: BitmapFactory.Options, reqW: Int, reqH: Int): Int {
    var s = 1
    // Doubles while halving once more still meets both requested sides: 4000x3000 for 500x500
    // stops at s = 4, since 3000/8 = 375 < 500.
    while (o.outWidth / (s * 2) >= reqW && o.outHeight / (s * 2) >= reqH) s *= 2
    return s
  }
}
