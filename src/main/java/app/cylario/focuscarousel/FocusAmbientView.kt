/*
 * Paints a decorative backdrop behind a paged carousel by stacking one full-screen art layer per
 * nearby page, each faded in by the pager's fractional position. Brand and ground gradients sit on
 * top. Each layer crossfades when its art changes and draws either an empty-art surface or a
 * picture band. The band is sized from the shelf top and draws a cached or freshly loaded bitmap,
 * blurred and colour-filtered. On older platforms a downscaled copy replaces the blur.
 */
package app.cylario.focuscarousel

import android.graphics.Bitmap
import android.os.Build
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.BlurredEdgeTreatment
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.dp
import app.cylario.focussetrail.FocusPagerChannel
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

// The ambient ground behind the carousel: page art over a theme-tinted base,
// with a brand light and a ground veil on top. Only the active page and its
// neighbours render.

private const val BLUR = 36               // blur radius of the plate, in dp
/**
 * 15% larger on each axis; for example, 400×520 dp becomes 460×598 dp.
 */
private const val OVERSCALE = 1.15f       // plate drawn larger than its clipped box
/**
 * Added to shelfTop to get the band height in dp; for example, shelfTop 300 gives a 520 dp band.
 */
private const val BELOW_SHELF = 220f
/**
 * Capped at the band height, so a band shorter than 200 dp fades over its whole height.
 */
private const val FADE_BAND = 200f        // the plate dissolves into ground here

/// The ambient ground: one art layer per nearby page, keyed by page id, faded
/// by pager position, under a brand light and a ground veil.
@Composable
fun FocusAmbientBody(
    grounds: List<FocusGroundModel>,
    activeId: String,
    shelfTop: Float,
    matrix: List<Double>,
    theme: FocusTheme,
) {
    // Its page value is fractional while swiping; it is read both for culling and for each layer's
    // alpha.
    val exercise = FocusPagerChannel.exercise
    // derivedStateOf means readers recompose only when the rounded page changes, not on every
    // fractional step.
    val relative by remember { derivedStateOf { exercise.page.roundToInt() } }

    Box(
        Modifier.fillMaxSize().background(theme.ground)
            .clearAndSetSemantics { },                    // decorative: no semantics
    ) {
        // Layers draw in list order, so later pages sit on top. With relative 4, index 2 is
        // skipped unless it is the active id.
        grounds.forEachIndexed { index, model ->
            if (abs(index - relative) > 1 && model.id != activeId) return@forEachIndexed
            // Keying by id keeps each layer's crossfade and bitmap state attached to its page when
            // neighbours enter or leave.
            key(model.id) {
                Box(
                    Modifier.fillMaxSize().graphicsLayer {
                        // With page 2.3, index 3 gives 0.3 and is 30% opaque, while index 2 gives
                        // 1.3 and clamps to fully opaque.
                        val distance = (1 + exercise.page - index).toFloat()
                        // Under reduced motion the layer snaps to opaque once page reaches index −
                        // 0.5, with no partial fade.
                        alpha =
                            if (theme.reduceMotion) (if (distance >= 0.5f) 1f else 0f)
                            else min(max(distance, 0f), 1f)
                    },
                ) { FocusGroundLayer(model.art, shelfTop, matrix, theme) }
            }
        }
        // Brand light from the top, gone by 0.6 of the height.
        Box(Modifier.fillMaxSize().background(
            Brush.verticalGradient(
                0f to theme.brand.copy(alpha = 0.10f),
                0.6f to theme.brand.copy(alpha = 0f),
            )
        ))
        // Ground veil from the top, gone by 0.34 of the height.
        Box(Modifier.fillMaxSize().background(
            Brush.verticalGradient(
                0f to theme.ground.copy(alpha = 0.15f),
                0.34f to theme.ground.copy(alpha = 0f),
            )
        ))
    }
}

@Composable
private fun FocusGroundLayer(
    art: FocusArt?,
    shelfTop: Float,
    colorMatrix: List<Double>,
    theme: FocusTheme,
) {
    // When a page's art changes, the old and new content fade across over 420 ms, or swap at once
    // under reduced motion.
    Crossfade(
        targetState = art,
        modifier = Modifier.fillMaxSize(),
        animationSpec = if (theme.reduceMotion) tween(0) else tween(420),
        label = "ground",
    ) { current ->
        Box(Modifier.fillMaxSize()) {
            // Missing art gets its own surface, drawn by FocusEmptyArt.
            if (current == null) {
                FocusEmptyArt(theme)
            } else {
                // A shelfTop of zero or less draws no picture, leaving only the theme ground
                // behind this layer.
                if (shelfTop > 0f) FocusGroundPicture(
                    current, shelfTop + BELOW_SHELF, colorMatrix, theme,
                    modifier = Modifier.align(Alignment.TopCenter),
                )
            }
        }
    }
}

@Composable
private fun FocusGroundPicture(
    art: FocusArt,
    band: Float,
    colorMatrix: List<Double>,
    theme: FocusTheme,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // Re-seeded from the cache whenever the uri changes, so a cache hit needs no load.
    val bitmap = remember(art.uri) { mutableStateOf(FocusArtCache.get(art.uri)) }
    // Cached art shows at once; otherwise it is loaded and the layer stays
    // blank until then.
    LaunchedEffect(art.uri) {
        // Runs once per uri and only on a cache miss; assigning the result triggers the asset
        // rebuild below.
        if (bitmap.value == null) bitmap.value = FocusArtCache.load(context, art.uri)
    }
    // Rebuilt only when the matrix list changes, not on every recomposition.
    val filter = remember(colorMatrix) { colorFilter(colorMatrix) }
    // Below API 31 (no blur modifier) a coarse 16× downscale stands in for the
    // blur. One stable ImageBitmap per loaded bitmap.
    val asset = remember(bitmap.value) {
        // No bitmap yet means no Image, so the clipped box stays empty.
        val base = bitmap.value ?: return@remember null
        (if (Build.VERSION.SDK_INT >= 31) base else coarse(base)).asImageBitmap()
    }

    BoxWithConstraints(modifier.fillMaxWidth().height(band.dp)) {
        // clip-to-bounds absorbs the overscale so the plate's edges stay hidden.
        Box(Modifier.size(maxWidth, band.dp).clipToBounds(), contentAlignment = Alignment.Center) {
            asset?.let {
                // requiredSize ignores the parent's constraints, so the centred image overflows
                // the box and the clip trims the excess.
                Image(
                    bitmap = it,
                    contentDescription = null,          // decorative ground
                    modifier = Modifier
                        .requiredSize(this@BoxWithConstraints.maxWidth * OVERSCALE, band.dp * OVERSCALE)
                        .then(
                            if (Build.VERSION.SDK_INT >= 31)
                                Modifier.blur(BLUR.dp, BlurredEdgeTreatment.Rectangle)
                            else Modifier
                        ),
                    contentScale = ContentScale.Crop,
                    colorFilter = filter,
                )
            }
        }
        // The bottom band: the plate's lower edge fades into ground.
        Box(
            Modifier.align(Alignment.BottomCenter)
                .fillMaxWidth().height(min(FADE_BAND, band).dp)
                .background(Brush.verticalGradient(
                    listOf(theme.ground.copy(alpha = 0f), theme.ground),
                ))
        )
    }
}

// ColorMatrix (4×5 = 20) → android ColorFilter; wrong-count ⇒ no filter.
// The offset column is scaled to 0..255.
private fun colorFilter(colorMatrix: List<Double>): ColorFilter? {
    // Any size other than 20 yields a null filter, and the image draws unfiltered.
    if (colorMatrix.size != 20) return null
    // Indices 4, 9, 14 and 19 are the offsets; for example, 0.1 becomes 25.5 while the other
    // entries pass through unchanged.
    val values = FloatArray(20) { i ->
        if (i % 5 == 4) (colorMatrix[i] * 255).toFloat() else colorMatrix[i].toFloat()
    }
    // Integer division with a floor of 1 gives, for example, 1000×600 to 62×37 and 10×10 to 1×1.
    return ColorFilter.colorMatrix(ColorMatrix(values))
}

// Below API 31 only: a filtered 16× downscale in place of the blur.
private fun coarse(source: Bitmap): Bitmap =
    Bitmap.createScaledBitmap(source,
        max(1, source.width / 16), max(1, source.height / 16), true)
