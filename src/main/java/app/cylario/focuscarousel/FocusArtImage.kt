/*
 * Shows one cover image: a blurhash placeholder first, then the sharp bitmap, with an optional
 * reveal from blurred to sharp. The bitmap starts from a synchronous FocusArtCache lookup, and a
 * background load keyed on the uri fills it if the lookup missed. Each new bitmap starts the
 * reveal effect. That effect shares the cache's revealed flags, so a uri plays the reveal at most
 * once.
 */
package app.cylario.focuscarousel

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.BlurredEdgeTreatment
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

/** 封面模糊转场的缓动曲线，配合 1200ms 的 tween 使用 */
private val REVEAL_EASING = CubicBezierEasing(0.16f, 1f, 0.3f, 1f)

/**
 * 焦点单张封面：blurhash 底 + 后台解码 + 模糊叠层转场（从模糊变清晰）。
 */
@Composable
fun FocusArtImage(art: FocusArt, reduceMotion: Boolean, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val uri = art.uri
    // 先同步取内存缓存，取不到再由下方 LaunchedEffect 后台加载
    var bitmap by remember(uri) { mutableStateOf(FocusArtCache.get(uri)) }
    // 构图时还没有图、且该封面从未亮过，才允许播放转场
    val fadeIn = remember(uri) { bitmap == null && !FocusArtCache.wasRevealed(uri) }
    // Decoded again only when the blurhash changes. It is null when there is no blurhash or
    // decoding fails, and then nothing is drawn under the image.
    val placeholder = remember(art.blurhash) {
        art.blurhash?.let { FocusBlurhash.image(it)?.asImageBitmap() }
    }
    // Keyed on uri, so a new cover in this composition starts its own reveal from 0.
    val revealProgress = remember(uri) { Animatable(0f) }
    // 只在过渡期挂模糊叠层；读值隔离成一个 Boolean，避免逐帧重组
    val transitioning = remember(revealProgress) { derivedStateOf { revealProgress.value < 1f } }
    // Restarts whenever the uri changes, and skips loading when the cache already supplied the
    // bitmap.
    LaunchedEffect(uri) { if (bitmap == null) bitmap = FocusArtCache.load(context, uri) }
    // 图上屏后标记为已亮过；需要动画时跑转场，否则直接 snap 到终点
    LaunchedEffect(bitmap) {
        if (bitmap == null) return@LaunchedEffect
        val animate = fadeIn && !reduceMotion && revealProgress.value < 1f && !FocusArtCache.wasRevealed(uri)
        // Marked before the animation starts, so leaving mid-reveal still counts as shown and the
        // reveal will not replay.
        FocusArtCache.markRevealed(uri)
        if (animate) {
            revealProgress.animateTo(1f, tween(durationMillis = 1200, easing = REVEAL_EASING))
        } else {
            revealProgress.snapTo(1f)
        }
    }
    Box(
        modifier = modifier.clipToBounds(),
    ) {
        val target = bitmap
        if (placeholder != null) {
            Image(
                bitmap = placeholder, contentDescription = null, contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize(),
            )
        }
        if (target != null) {
            // 清晰图在下；过渡期在其上叠一张模糊放大图，随 progress 0→1 收缩并淡出
            val sharp = remember(target) { target.asImageBitmap() }
            Image(
                bitmap = sharp, contentDescription = null, contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize(),
            )
            // Drawn only while progress is below 1, so it disappears once the reveal finishes or
            // snaps.
            if (transitioning.value) Image(
                bitmap = sharp, contentDescription = null, contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize().graphicsLayer {
                    // Reading progress in the layer block updates each frame without
                    // recomposition. For example, t=0 gives scale 1.08 and alpha 1, t=0.5 gives
                    // 1.04 and 0.5, and t=1 gives 1.0 and 0.
                    val t = revealProgress.value
                    scaleX = 1.08f - 0.08f * t
                    scaleY = scaleX
                    alpha = 1f - t
                }.blur(radius = 12.dp, edgeTreatment = BlurredEdgeTreatment.Rectangle),
            )
        }
    }
}
