/*
 * Lays out a word-wrapped, centred line of bold text and animates it in glyph by glyph. A
 * frame-clock coroutine writes the elapsed seconds into a state that only the draw pass reads.
 * TextRevealContent builds one TextStyle, wraps the words with balancedWidth and layoutRevealLine,
 * and reports the wrapped height through onMeasure. On every draw it asks glyphFrame for each
 * glyph's state. Glyphs still moving go through drawGlyphLayer, which records the whole layout
 * clipped to one glyph box into a pooled GraphicsLayer and then fades, lifts and blurs it. The
 * layer pool persists across frames and is released when the graphics context changes or the
 * composable leaves.
 */
package app.cylario.textreveal

import android.os.Build
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.BlurEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.layer.CompositingStrategy
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalGraphicsContext
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import kotlin.math.ceil

/**
 * Extra seconds added to the computed motion length, so the clock loop runs a little past the last
 * glyph's settle time.
 */
private const val MARGIN_SECONDS = 0.1

/**
 * Renders the text wrapped on words (`balancedWidth` + `layoutRevealLine`) and reveals it glyph by
 * glyph on a staggered schedule. Each glyph is in one of three states, picked per frame:
 *
 * - **settled** — drawn straight off the cached `TextLayoutResult`, clipped to its box.
 * - **mid-motion** — drawn through a pooled `GraphicsLayer`, clipped to its box, faded in, lifted by
 *   the remaining travel and blurred by the remaining blur radius.
 * - **unstarted** — not drawn at all.
 */
@Composable
fun TextRevealContent(props: TextRevealProps, onMeasure: (heightDp: Float) -> Unit) {
    val density = LocalDensity.current
    val assets = LocalContext.current.assets
    val measurer = rememberTextMeasurer()

    // Keyed on props.text only, so the word list is rebuilt just when the text changes.
    val words = remember(props.text) { props.text.revealWords() }
    // The line keys off the words rather than `props.text` directly.
    val text = words.joinToString(" ")
    val family = remember(props.fontFamily) { revealFontFamily(props.fontFamily, assets) }
    // One style feeds both measuring and drawing.
    val style = remember(props, family, density) {
        TextStyle(
            color = hexColor(props.color, Color.Unspecified),
            fontSize = with(density) { props.fontSize.dp.toSp() },
            fontWeight = FontWeight.Bold,
            fontFamily = family,
            textAlign = TextAlign.Center,
            textDirection = TextDirection.Content,
            lineHeight = with(density) { props.lineHeight.dp.toSp() },
            lineHeightStyle = LineHeightStyle(
                alignment = LineHeightStyle.Alignment.Center,
                trim = LineHeightStyle.Trim.None,
            ),
        )
    }

    val spring = remember(props.durationSeconds) { RevealSpring(props.durationSeconds, props.durationSeconds) }
    // The motion lasts until the longest word of the last word slot has settled, plus a small margin.
    val longestWord = words.maxOfOrNull { it.length } ?: 0
    // Example: 3 words, wordStagger 0.2, longest word 5 glyphs, glyphStagger 0.03 and
    // settlingDuration 0.6 give 2*0.2 + 5*0.03 + 0.6 + 0.1 = 1.25 seconds. With no words, both
    // stagger terms are 0, leaving settling plus margin.
    val totalSeconds = maxOf(words.size - 1, 0) * props.wordStaggerSeconds +
        longestWord * props.glyphStaggerSeconds + spring.settlingDuration + MARGIN_SECONDS

    // The text the running clock belongs to; a different text draws as unstarted.
    var startedFor by remember { mutableStateOf<String?>(null) }
    // Seconds since the first awaited frame, held in a double state so drawBehind can read it
    // without boxing.
    val elapsed = remember { mutableDoubleStateOf(0.0) }

    // Run the motion against the frame clock (withFrameNanos) until the whole line has settled.
    LaunchedEffect(props.playing, text) {
        // When playing turns false, clearing startedFor makes drawBehind use time 0, so every
        // glyph counts as unstarted.
        if (!props.playing) {
            startedFor = null
            return@LaunchedEffect
        }
        // Reset before startedFor is set, so the draw pass never pairs the new text with the
        // previous run's time.
        elapsed.doubleValue = 0.0
        startedFor = text
        // The first frame's timestamp is the origin. The loop stops after the first frame past
        // totalSeconds, leaving elapsed just above it so every glyph reads as settled. A change of
        // playing or text restarts the coroutine and the clock from zero.
        val start = withFrameNanos { it }
        while (elapsed.doubleValue <= totalSeconds) {
            elapsed.doubleValue = (withFrameNanos { it } - start) / 1e9
        }
    }

    // Glyph layers survive recompositions; keying off the resolved graphics context releases them
    // all when it changes or the card leaves composition.
    val graphicsContext = LocalGraphicsContext.current
    // Indexed by draw order within one frame; grows to the peak count of mid-motion glyphs and is
    // reused on every later frame.
    val layers = remember { mutableListOf<GraphicsLayer>() }
    DisposableEffect(graphicsContext) {
        onDispose {
            layers.forEach(graphicsContext::releaseGraphicsLayer)
            layers.clear()
        }
    }

    BoxWithConstraints(
        modifier = Modifier.fillMaxSize().clearAndSetSemantics {},
        contentAlignment = Alignment.Center,
    ) {
        val bleedPx = with(density) { props.bleed.dp.toPx() }
        // The bleed comes off both sides; a negative result clamps to 0, which then yields no
        // line.
        val maxWidthPx = (constraints.maxWidth - bleedPx * 2f).toInt().coerceAtLeast(0)
        val line = remember(text, style, maxWidthPx) {
            // Empty text or no usable width gives a null line, so nothing is drawn and a height of
            // 0 is reported.
            if (text.isEmpty() || maxWidthPx <= 0) {
                null
            } else {
                layoutRevealLine(measurer, words, style, balancedWidth(measurer, text, style, maxWidthPx))
            }
        }

        // Reports the height the wrapped lines need, in dp.
        val heightDp = (line?.lineCount ?: 0).toFloat() * props.lineHeight.toFloat()
        // Keyed on the height, so onMeasure fires once per distinct value, including 0 when there
        // is no line.
        LaunchedEffect(heightDp) { onMeasure(heightDp) }

        if (line != null) {
            val blurPx = with(density) { props.blurRadius.dp.toPx() }
            // With blurPx 4 and travelPx 10 the slop below is ceil(2*4 + 10) = 18 px on every
            // side.
            val travelPx = with(density) { props.travel.dp.toPx() }
            // The layer is drawn expanded by the blur's full spread plus the whole rise, so neither
            // clips the halo.
            val layerSlop = ceil(2f * blurPx + travelPx).toInt()
            Box(
                Modifier
                    // Lay the line out at exactly its measured size.
                    .size(
                        width = with(density) { line.layout.size.width.toDp() },
                        height = with(density) { line.layout.size.height.toDp() },
                    )
                    .drawBehind {
                        // Reading the clock here — not in composition — keeps the motion a
                        // draw-phase change, so it recomposes nothing.
                        val time = if (startedFor == text) elapsed.doubleValue else 0.0
                        // Counts the mid-motion glyphs drawn in this frame and doubles as the
                        // index into the layer pool.
                        var drawn = 0
                        for (glyph in line.glyphs) {
                            // Example: a glyph at word 2, rank 3, with staggers 0.2 and 0.03
                            // starts at 0.49 s; at time 0.5 its localTime is 0.01.
                            val localTime = time - glyph.word * props.wordStaggerSeconds - glyph.rank * props.glyphStaggerSeconds
                            // Glyphs whose start still lies ahead are skipped, as are all glyphs
                            // while time is 0.
                            if (localTime <= 0.0) continue
                            val frame = glyphFrame(localTime, props.durationSeconds, spring)
                            if (frame.settled) {
                                // The full layout is drawn clipped to this glyph's box, so only
                                // its pixels appear and no layer is needed.
                                clipRect(glyph.box.left, glyph.box.top, glyph.box.right, glyph.box.bottom) {
                                    drawText(line.layout)
                                }
                            } else {
                                // A layer is created only when this frame needs more than the pool
                                // holds, and none are released until dispose.
                                if (layers.size <= drawn) layers.add(graphicsContext.createGraphicsLayer())
                                drawGlyphLayer(layers[drawn++], line, glyph.box, frame, blurPx, travelPx, layerSlop)
                            }
                        }
                    },
            )
        }
    }
}

/**
 * Re-records the layer on every call, so a pooled layer carries nothing over from the glyph it
 * last drew.
 */
private fun DrawScope.drawGlyphLayer(
    layer: GraphicsLayer,
    line: RevealLine,
    box: Rect,
    frame: GlyphFrame,
    blurPx: Float,
    travelPx: Float,
    slop: Int,
) {
    // Draw the line shifted by the slop, recording a layer larger than the layout. Record
    // coordinates are layer-local, so the shift keeps the full clip box and its halo in bounds.
    layer.topLeft = IntOffset(-slop, -slop)
    // With a 200x60 layout and slop 18 the recording is 236x96.
    layer.record(IntSize(line.layout.size.width + slop * 2, line.layout.size.height + slop * 2)) {
        translate(slop.toFloat(), slop.toFloat()) {
            clipRect(box.left, box.top, box.right, box.bottom) {
                drawText(line.layout)
            }
        }
    }
    // Offscreen compositing applies alpha and blur to the flattened layer as a whole.
    layer.compositingStrategy = CompositingStrategy.Offscreen
    layer.alpha = frame.alpha
    // remaining scales both lift and blur: at 0.5 with travelPx 10, the glyph sits 5 px above its
    // place and the blur radius is half of blurPx.
    layer.translationY = -travelPx * frame.remaining
    val radius = blurPx * frame.remaining
    // The blur needs API 31+ and is skipped below half a pixel.
    layer.renderEffect = if (Build.VERSION.SDK_INT >= 31 && radius > 0.5f) BlurEffect(radius, radius, TileMode.Decal) else null
    // The layer is drawn at its topLeft of -slop, which cancels the translate inside the
    // recording, so the glyph lands on its own box before translationY lifts it.
    drawLayer(layer)
}
