/*
 * Animates a swap between symbol glyphs in Compose. Each change of props.systemName fades and
 * scales the old glyph out and the new one in, and the blur variant also blurs glyphs while they
 * enter or leave. springFor turns a response time and bounce into a spring, and parseColor turns a
 * hex string into the tint. SymbolTransition remembers both so they are rebuilt only when their
 * inputs change. With reduceMotion set, glyphs switch with no animation.
 */
package app.cylario.symboltransition

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.EnterExitState
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.animateDp
import androidx.compose.animation.core.spring
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.BlurredEdgeTreatment
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.PI

private const val SMOOTH_BOUNCE = 0.0
private const val SNAPPY_BOUNCE = 0.15
private const val SYSTEM_RESPONSE = 0.5
private const val FROM_SCALE = 0.6f
private val BLUR_PEAK = 6.dp

/** Spring whose stiffness follows from a response of [length] seconds; a negative length uses the system response. */
private fun <T> springFor(length: Double, bounce: Double): FiniteAnimationSpec<T> {
    // A negative length gives 0.5 s, so k = 2π/0.5 ≈ 12.57 and stiffness ≈ 158. Lengths below 0.05
    // are raised to 0.05, which keeps the division finite even for zero.
    val response = if (length < 0) SYSTEM_RESPONSE else length.coerceAtLeast(0.05)
    val k = 2 * PI / response
    // Bounce 0.15 gives dampingRatio 0.85, while bounce 0 gives 1, a spring that settles without
    // overshoot.
    return spring(dampingRatio = (1 - bounce).toFloat(), stiffness = (k * k).toFloat())
}

private fun parseColor(hex: String): Color {
    val cleaned = hex.removePrefix("#")
    // Only exactly six hex digits are accepted, for example "#FF8800" becomes opaque 0xFFFF8800.
    // Three or eight digits, or non-hex text, fall back to black.
    val rgb = if (cleaned.length == 6) cleaned.toLongOrNull(16) else null
    return rgb?.let { Color(0xFF000000 or it) } ?: Color.Black
}

/**
 * Renders a fade/scale replace transition (optionally with blur) between symbol glyphs,
 * driven by [SymbolTransitionProps].
 */
@Composable
fun SymbolTransition(props: SymbolTransitionProps) {
    val isBlur = props.variant == "blur"
    val bounce = if (isBlur) SMOOTH_BOUNCE else SNAPPY_BOUNCE
    // The Float and Dp specs are built from the same inputs, since the blur radius animates as Dp.
    // Both are keyed on isBlur because bounce is derived from it.
    val spec = remember(props.durationSeconds, isBlur) { springFor<Float>(props.durationSeconds, bounce) }
    val lengthSpec = remember(props.durationSeconds, isBlur) { springFor<Dp>(props.durationSeconds, bounce) }
    val color = remember(props.color) { parseColor(props.color) }

    Box(
        // Keep the symbol transition out of the accessibility tree.
        modifier = Modifier.fillMaxSize().clearAndSetSemantics { },
        contentAlignment = Alignment.Center,
    ) {
        AnimatedContent(
            targetState = props.systemName,
            contentAlignment = Alignment.Center,
            label = "symbol-transition",
            transitionSpec = {
                if (props.reduceMotion) {
                    EnterTransition.None togetherWith ExitTransition.None
                } else {
                    (fadeIn(spec) + scaleIn(spec, initialScale = FROM_SCALE))
                        .togetherWith(fadeOut(spec) + scaleOut(spec, targetScale = FROM_SCALE))
                        .using(SizeTransform(clip = false))
                }
            },
        ) { name ->
            val glyph = SYMBOL_GLYPHS[name]
            // The target state maps PreEnter and PostExit to BLUR_PEAK, so the incoming glyph
            // sharpens from 6 dp to 0 while the outgoing one blurs up to 6 dp.
            val blurRadius by transition.animateDp(
                transitionSpec = { lengthSpec },
                label = "symbol-blur",
            ) { state ->
                if (isBlur && !props.reduceMotion && state != EnterExitState.Visible) BLUR_PEAK else 0.dp
            }
            // A name missing from SYMBOL_GLYPHS draws nothing but still animates as a content
            // slot.
            if (glyph != null) {
                val vector = remember(glyph, props.weight, name, color) { symbolVector(glyph, props.weight, name, color) }
                Image(
                    painter = rememberVectorPainter(vector),
                    contentDescription = null,
                    modifier = Modifier
                        .size(props.pointSize.toFloat().dp)
                        .blur(radius = blurRadius, edgeTreatment = BlurredEdgeTreatment.Unbounded),
                )
            }
        }
    }
}
