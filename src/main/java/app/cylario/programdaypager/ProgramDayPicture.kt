/*
 * Shows a day's picture cropped to the requested box, over a muted background. A key from the
 * image uri and pixel size first reads any cached bitmap at once; only on a miss does a coroutine
 * load it on the IO dispatcher, and the result fades in over 200 ms. With no image, a glyph from
 * the fallback text is drawn instead.
 */
package app.cylario.programdaypager

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.ceil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun DayPicture(
    image: DayImage?,
    fallback: String,
    width: Dp,
    height: Dp,
    colors: DayColors,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    // Pixel sizes round up, so 100.dp at density 2.625 gives ceil(262.5) = 263 px.
    val widthPx = ceil(density.density * width.value).toInt()
    val heightPx = ceil(density.density * height.value).toInt()
    val uri = image?.uri
    // Recomputed only when the uri or pixel size changes, so the bitmap state and the load effect
    // restart just then.
    val key = remember(uri, widthPx, heightPx) {
        if (image != null) DayImageLoader.key(image.uri, widthPx, heightPx) else null
    }

    val bitmap = remember(key) {
        mutableStateOf(key?.let(DayImageLoader::cached))
    }

    LaunchedEffect(key) {
        val imageUri = image?.uri ?: return@LaunchedEffect
        val imageKey = key ?: return@LaunchedEffect
        // A bitmap already taken from the cache needs no load.
        if (bitmap.value != null) return@LaunchedEffect
        bitmap.value = withContext(Dispatchers.IO) {
            DayImageLoader.load(context, imageUri, imageKey, widthPx, heightPx)
        }
    }

    // The first value equals the first target, so a cached bitmap appears at full alpha, while a
    // loaded one fades from 0.
    val ready by animateFloatAsState(
        targetValue = if (bitmap.value != null) 1f else 0f,
        animationSpec = tween(200),
        label = "picture",
    )

    Box(
        modifier = modifier.background(colors.mutedFill),
        contentAlignment = Alignment.Center,
    ) {
        bitmap.value?.let { loaded ->
            Image(
                bitmap = loaded.asImageBitmap(),
                contentDescription = null,
                modifier = Modifier
                    .matchParentSize()
                    .alpha(ready),
                contentScale = ContentScale.Crop,
            )
        } ?: if (image == null) {
            // Drawn only when there is no image at all.
            val glyph = remember(colors.muted, fallback) {
                dayGlyph(fallback, colors.muted, 20)
            }
            glyph?.let {
                Image(it, null, Modifier.size(20.dp))
            }
        } else {
            // An image still loading leaves only the muted background visible.
            Unit
        }
    }
}
