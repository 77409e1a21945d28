/*
 * Draws card art cropped to fill a box painted with the fallback color, which shows whenever no
 * bitmap is available. At first composition the art is read from the in-memory cache. On a miss, a
 * coroutine decodes it on the IO dispatcher and writes it to state, and that write recomposes the
 * box with the image.
 */
package app.cylario.nutritionheropager

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Card art over a fallback background color. Uncached art is decoded off the
 * main thread through [ArtCache].
 */
@Composable
fun NutritionHeroArtImage(
  uri: String,
  fallbackColor: Color,
  description: String,
  modifier: Modifier
) {
  val context = LocalContext.current
  // Keying on uri resets the state to the new uri's cached bitmap, so art for the previous uri is
  // never shown under a new one.
  var bitmap by remember(uri) { mutableStateOf(ArtCache.get(uri)) }

  LaunchedEffect(uri) {
    if (bitmap == null) {
      // The effect restarts, cancelling any pending load, when uri changes. A null result keeps
      // only the fallback color.
      bitmap = withContext(Dispatchers.IO) { ArtCache.load(context, uri) }
    }
  }

  Box(
    modifier = modifier.background(fallbackColor),
    contentAlignment = Alignment.TopStart
  ) {
    // A local copy lets the null check smart-cast, which the delegated property does not allow.
    val resolved = bitmap
    if (resolved != null) {
      Image(
        bitmap = resolved.asImageBitmap(),
        contentDescription = description,
        modifier = Modifier.matchParentSize(),
        contentScale = ContentScale.Crop
      )
    }
  }
}
