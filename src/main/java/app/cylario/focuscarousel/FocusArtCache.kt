/*
 * The focus carousel's art bitmaps. Loading and caching go through nutritionheropager's ArtCache
 * (the same http(s), file:// and drawable-name forms), off the main thread; the revealed set
 * remembers which uris have already played their blur-to-sharp reveal.
 */
package app.cylario.focuscarousel

import android.content.Context
import android.graphics.Bitmap
import app.cylario.nutritionheropager.ArtCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal object FocusArtCache {
    private val revealed = HashSet<String>()

    fun get(uri: String): Bitmap? = ArtCache.get(uri)

    /** Decodes [uri] on the IO dispatcher; null when it cannot be read. */
    suspend fun load(context: Context, uri: String): Bitmap? =
        withContext(Dispatchers.IO) { ArtCache.load(context, uri) }

    @Synchronized
    fun wasRevealed(uri: String): Boolean = uri in revealed

    @Synchronized
    fun markRevealed(uri: String) {
        revealed += uri
    }
}
