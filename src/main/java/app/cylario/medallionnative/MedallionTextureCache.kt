/*
 * Resolves texture strings to bitmaps and keeps every successful decode in a process-wide map keyed
 * by the exact string. Textures come from http(s) URLs, file:// paths or bundled drawable names, as
 * the other packages load art. wall derives the relief's side mask from the same texture: its
 * alpha alone. The map lock is held only for reads and writes, never while decoding.
 */
package app.cylario.medallionnative

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.net.URL

internal object MedallionTextureCache {
  /** Resolves drawable names; the MedallionNative module hands in the app's context. */
  @Volatile
  var context: Context? = null

  private val decoded = HashMap<String, Bitmap>()

  /** The decoded texture, or null for "" and on failure (nothing is cached then, so a later call tries again). */
  fun image(uri: String): Bitmap? = if (uri.isEmpty()) null else cached(uri) { decode(uri) }

  /** The alpha mask of the texture at [uri], which draws the relief's side layers. */
  fun wall(uri: String): Bitmap? = image(uri)?.let { cached("wall:$uri") { it.extractAlpha() } }

  private fun cached(key: String, load: () -> Bitmap?): Bitmap? {
    synchronized(this) { decoded[key] }?.let { return it }
    val bitmap = runCatching(load).getOrNull() ?: return null
    synchronized(this) { decoded[key] = bitmap }
    return bitmap
  }

  private fun decode(uri: String): Bitmap? = when {
    uri.startsWith("http://") || uri.startsWith("https://") -> {
      val stream = URL(uri).openStream()
      stream.use { BitmapFactory.decodeStream(it) }
    }
    uri.startsWith("file://") -> BitmapFactory.decodeFile(uri.removePrefix("file://"))
    else -> {
      // Any string without a recognised scheme is a drawable name in the app package; an id of 0
      // means no match, which yields null.
      val context = context ?: return null
      val id = context.resources.getIdentifier(uri, "drawable", context.packageName)
      if (id != 0) BitmapFactory.decodeResource(context.resources, id) else null
    }
  }
}
