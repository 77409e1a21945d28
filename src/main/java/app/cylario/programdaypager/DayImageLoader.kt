package app.cylario.programdaypager

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LruCache
import java.io.File
import java.net.URL

// In-memory thumbnail cache + blocking loader; sizes are downsampled by powers of two.
internal object DayImageLoader {
  /**
   * With sizeOf returning byteCount, the limit is about 24 MiB of pixels rather than 24 entries.
   */
  private val cache = object : LruCache<String, Bitmap>(24 * 1024 * 1024) {
    override fun sizeOf(key: String, value: Bitmap) = value.byteCount
  }

  /**
   * The size is part of the key, so the same uri at 100x100 and at 200x200 is cached twice.
   */
  fun key(uri: String, width: Int, height: Int) = "${width}x${height}|$uri"

  fun cached(key: String): Bitmap? = cache.get(key)

  fun load(context: Context, uri: String, key: String, width: Int, height: Int): Bitmap? {
    cache.get(key)?.let { return it }
    // A thrown exception or a null decode returns null without caching, so a later call tries
    // again.
    val bitmap = runCatching { decode(context, uri, width, height) }.getOrNull() ?: return null
    cache.put(key, bitmap)
    return bitmap
  }

  private fun decode(context: Context, uri: String, width: Int, height: Int): Bitmap? {
    val bytes = when {
      uri.startsWith("http://") || uri.startsWith("https://") ->
        URL(uri).openStream().use { it.readBytes() }
      uri.startsWith("file://") -> File(uri.removePrefix("file://")).readBytes()
      else -> null
    }
    if (bytes != null) {
      val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
      BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
      val opts = BitmapFactory.Options().apply { inSampleSize = sample(bounds, width, height) }
      return BitmapFactory.decodeByteArray(bytes, 0, bytes.size, opts)
    }
    // Otherwise treat the uri as a drawable resource name.
    val resId = context.resources.getIdentifier(uri, "drawable", context.packageName)
    // getIdentifier returns 0 when no drawable has that name.
    if (resId == 0) return null
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeResource(context.resources, resId, bounds)
    val opts = BitmapFactory.Options().apply { inSampleSize = sample(bounds, width, height) }
    return BitmapFactory.decodeResource(context.resources, resId, opts)
  }

  private fun sample(bounds: BitmapFactory.Options, width: Int, height: Int): Int {
    var sample = 1
    // Doubles while both halved dimensions still reach the target. For example, a 1000x800 image
    // requested at 200x200 gives 4 and decodes to 250x200.
    while (bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height) {
      sample *= 2
    }
    return sample
  }
}
