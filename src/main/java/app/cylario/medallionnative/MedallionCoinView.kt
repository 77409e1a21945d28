/*
 * Draws an animated medallion whose art is loaded off the main thread, and feeds drag gestures
 * into the motion model. Until the first load finishes, art is null and the canvas draws nothing.
 * A per-frame loop turns each frame time into a pose held in state, and each new pose triggers a
 * redraw. Each gesture calls grab, then drag on every move, then release. Pointer times in
 * milliseconds and frame times in nanoseconds are both converted to seconds.
 */
package app.cylario.medallionnative

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.awaitTouchSlopOrCancellation
import androidx.compose.foundation.gestures.drag
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Composable medallion: a Compose `Canvas` drawing through [CoinPainter], animated by
 * [MedallionMotion] (entrance, resting, drag and release) with the field texture and masks
 * loaded through [MedallionTextureCache].
 *
 * Drag turns divide by density; the time step is in seconds.
 */
@Composable
internal fun MedallionCoin(props: MedallionCoinProps) {
    val painter = remember { CoinPainter() }
    val motion = remember { MedallionMotion() }
    // Held in state so that each pose assigned by the frame loop redraws the canvas.
    var pose by remember { mutableStateOf(MedallionPose(0f, 0f, false)) }
    val view = LocalView.current
    val art by produceState<MedallionArt?>(
        initialValue = null,
        props.palette, props.fieldTexture, props.frontMask, props.backMask,
    ) {
        // produceState reruns this load whenever the palette, texture or either mask changes.
        value = withContext(Dispatchers.Default) {
            MedallionArt(
                props.palette.colors(),
                MedallionTextureCache.image(props.fieldTexture),
                MedallionTextureCache.image(props.frontMask),
                MedallionTextureCache.image(props.backMask),
                MedallionTextureCache.wall(props.frontMask),
                MedallionTextureCache.wall(props.backMask),
            )
        }
    }
    // Remembered across recompositions so the entrance runs only once, even if the effect
    // restarts.
    var struck by remember { mutableStateOf(false) }

    // Strike once the art is ready, then step the motion every frame.
    LaunchedEffect(art != null) {
        if (art == null) return@LaunchedEffect
        if (!struck) {
            // With reduceMotion the entrance is skipped and the coin starts at rest.
            if (props.reduceMotion) motion.rest() else motion.enter(nowSeconds())
            struck = true
        }
        // Runs until the effect is cancelled; a frame time of 1,500,000,000 ns becomes a step time
        // of 1.5 s.
        while (true) {
            withFrameNanos { nanos ->
                pose = motion.step(nanos / NANOS)
            }
        }
    }

    Canvas(
        modifier = Modifier
            .fillMaxSize()
            .pointerInput(Unit) {
                awaitEachGesture {
                    val down = awaitFirstDown(requireUnconsumed = false)
                    // Stops parent containers from intercepting the touch while the coin is being
                    // dragged.
                    view.parent?.requestDisallowInterceptTouchEvent(true)
                    // Null means the pointer lifted or was cancelled before passing slop, so a
                    // plain tap never calls grab or release.
                    val slop = awaitTouchSlopOrCancellation(down.id) { change, _ ->
                        change.consume()
                    } ?: return@awaitEachGesture
                    motion.grab()
                    var last = slop.position
                    var lastTime = slop.uptimeMillis
                    drag(slop.id) { change ->
                        val dt = (change.uptimeMillis - lastTime).toDouble() / MILLIS
                        motion.drag(
                            (change.position.x - last.x) / density,
                            (change.position.y - last.y) / density,
                            dt,
                        )
                        // Resetting these makes each drag call carry only the change since the
                        // previous event.
                        last = change.position
                        lastTime = change.uptimeMillis
                        change.consume()
                    }
                    // Runs whether the drag ended by lifting or by cancellation.
                    motion.release()
                }
            },
    ) {
        val art = art ?: return@Canvas
        // CoinPainter draws on the native canvas backing this frame.
        painter.draw(
            drawContext.canvas.nativeCanvas,
            size.width,
            size.height,
            pose,
            art,
        )
    }
}

// Seconds on the System.nanoTime clock.
private fun nowSeconds(): Double = System.nanoTime() / NANOS

/**
 * Divisors that convert pointer milliseconds and frame nanoseconds to seconds.
 */
private const val MILLIS = 1000.0
private const val NANOS = 1_000_000_000.0
