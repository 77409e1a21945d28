/*
 * Picks a list thumbnail: the exercise's image if there is one, else its glyph, else a muted
 * dumbbell, all in a fixed clipped box. A remembered state keyed on the image URI is seeded from
 * the loader cache, and an effect fills it from an IO decode only when the cache missed. Alpha
 * animates toward 1 once a bitmap exists, and the blurhash placeholder sits underneath it.
 */
package app.cylario.exercisepicklist

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.clearAndSetSemantics
import app.cylario.focuscarousel.FocusBlurhash
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.ceil

/**
 * The list thumbnail: the exercise's image when it has one, else the glyph shape for [code],
 * else the dumbbell glyph in the muted colour.
 *
 * The image comes from [PickImageLoader] -- a blurhash placeholder shown instantly and the
 * bitmap decoded on the IO dispatcher and faded in once ready. The decoded bitmap is sized in
 * physical pixels ([PickStyle.picWidth] by [PickStyle.picHeight] scaled by the density), drawn
 * into a corner-clipped box.
 */
@Composable
internal fun PickThumb(
    image: PickImage?,
    code: String?,
    glyphs: PickGlyphs,
    colors: PickColors,
) {
    val context = LocalContext.current

    // Raw density multiplier, so the decode size follows the screen: 41dp at density 2.625 gives
    // 107.625, rounded up to 108 pixels.
    val density = LocalDensity.current.density
    val uri = image?.uri

    // Keyed on uri, so a new image resets to its cache lookup rather than keeping the previous
    // bitmap.
    val loaded = remember(uri) { mutableStateOf(if (uri != null) PickImageLoader.cached(uri) else null) }
    LaunchedEffect(uri) {
        // A cache hit or a missing uri needs no decode; a uri change cancels and restarts this
        // effect.
        if (uri == null || loaded.value != null) return@LaunchedEffect
        val w = ceil(PickStyle.picWidth.value * density).toInt()
        val h = ceil(PickStyle.picHeight.value * density).toInt()
        loaded.value = withContext(Dispatchers.IO) { PickImageLoader.load(context, uri, w, h) }
    }
    // A cached bitmap sets the target to 1 on first composition, so the animation starts at 1 and
    // shows no fade; only bitmaps loaded later fade in.
    val alphaTarget = if (loaded.value != null) 1f else 0f
    val animatedAlpha by animateFloatAsState(
        targetValue = alphaTarget,
        animationSpec = tween(durationMillis = 200),
        label = "thumb",
    )

    val blurhash = image?.blurhash
    val placeholder = remember(blurhash) { blurhash?.let { FocusBlurhash.image(it) } }
    val mark = glyphs.shape(code)
    val vector = remember(colors.muted) { pickGlyph("dumbbell", colors.muted) }
    Box(
        modifier = Modifier
            .size(PickStyle.picWidth, PickStyle.picHeight)
            .clip(RoundedCornerShape(PickStyle.picRadius))
            .background(colors.mutedFill)
            .clearAndSetSemantics {},
        contentAlignment = Alignment.Center,
    ) {
        // A non-null image takes priority even while nothing has decoded, leaving just the muted
        // fill or the blurhash.
        when {
            image != null -> {
                // Drawn first so the fading bitmap covers it.
                if (placeholder != null) {
                    Image(
                        bitmap = placeholder.asImageBitmap(),
                        contentDescription = null,
                        modifier = Modifier.matchParentSize(),
                        contentScale = ContentScale.Crop,
                    )
                }
                val bmp = loaded.value
                if (bmp != null) {
                    Image(
                        bitmap = bmp.asImageBitmap(),
                        contentDescription = null,
                        modifier = Modifier.matchParentSize().alpha(animatedAlpha),
                        contentScale = ContentScale.Crop,
                    )
                }
            }
            mark != null -> GlyphMark(mark, colors.muted, PickStyle.thumbMark)
            // At 0.7 of the glyph size; if this vector is null too, the box stays empty.
            vector != null -> Image(vector, null, modifier = Modifier.size(PickStyle.thumbMark * 0.7f))
        }
    }
}
