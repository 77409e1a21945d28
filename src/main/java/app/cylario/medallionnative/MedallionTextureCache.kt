/*
 * Resolves texture strings to bitmaps through nutritionheropager's ArtCache, which loads http(s)
 * URLs, file:// paths and bundled drawable names and keeps each decode. wall derives the relief's
 * side mask from the same texture: its alpha alone.
 */
package app.cylario.medallionnative

import android.content.Context
import android.graphics.Bitmap
import app.cylario.nutritionheropager.ArtCache

internal object MedallionTextureCache {
  /** Resolves drawable names; the MedallionNative module hands in the app's context. */
  @Volatile
  var context: Context? = null

  /** The decoded texture, or null for "" and on failure (nothing is cached then, so a later call tries again). */
  fun image(uri: String): Bitmap? =
    if (uri.isEmpty()) null else ArtCache.get(uri) ?: context?.let { ArtCache.load(it, uri) }

  /** The alpha mask of the texture at [uri], which draws the relief's side layers. */
  fun wall(uri: String): Bitmap? = image(uri)?.extractAlpha()
}
