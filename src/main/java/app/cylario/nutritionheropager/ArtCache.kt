/*
 * Resolves art strings to bitmaps and keeps every successful decode in a process-wide map keyed by
 * the exact string. get only reads that map, while load decodes and then stores the result. The
 * map lock is held only for reads and writes, never while decoding.
 */
package app.cylario.nutritionheropager

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.net.URL

/**
 * Token → bitmap cache. Art comes from http(s) URLs, file:// paths or bundled
 * drawables; each successfully decoded bitmap is held in memory.
 */
internal object ArtCache {
  private val decoded = HashMap<String, Bitmap>()

  @Synchronized
  fun get(uri: String): Bitmap? = decoded[uri]

  /** Decodes [uri] on the calling thread; caches and returns the bitmap, or null on failure. */
  fun load(context: Context, uri: String): Bitmap? {
    // Both thrown exceptions and null decodes become null here, and nothing is cached, so a later
    // load tries again.
    val bitmap = runCatching { decode(context, uri) }.getOrNull() ?: return null
    synchronized(this) { decoded[uri] = bitmap }
    return bitmap
  }

  private fun decode(context: Context, uri: String): Bitmap? = when {
    uri.startsWith("http://") || uri.startsWith("https://") -> {
      URL(uri).openStream().use { BitmapFactory.decodeStream(it) }
    }
    uri.startsWith("file://") -> BitmapFactory.decodeFile(uri.removePrefix("file://"))
    else -> {
      // Any string without a recognised scheme is treated as a drawable name in the app package;
      // an id of 0 means no match, which yields null.
      val id = context.resources.getIdentifier(uri, "drawable", context.packageName)
      if (id != 0) BitmapFactory.decodeResource(context.resources, id) else null
    }
  }
}
