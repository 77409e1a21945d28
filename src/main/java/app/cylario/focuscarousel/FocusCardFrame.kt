/*
 * Builds the themed surfaces of a card carousel: a raised rounded card frame that clips its
 * content, a pill or circle badge, and a decorative background and centered barbell glyph for an
 * empty card. Every color comes from the passed FocusTheme, and none of these composables keeps
 * state. The two empty-state pieces clear their semantics, so accessibility services skip them.
 */
package app.cylario.focuscarousel

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun FocusCardFrame(
    theme: FocusTheme,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    val cardShape = RoundedCornerShape(32.dp)
    // Dark themes get a much stronger shadow tint (alpha 0.55) than light themes (alpha 0.18).
    val color = if (theme.dark) Color.Black.copy(alpha = 0.55f) else Color.Black.copy(alpha = 0.18f)
    // Modifier order matters here. The outer padding sits outside the shadow, leaving room for it
    // to spread. The background composites a 10% card tint over the ground color, which gives an
    // opaque fill. The final 4dp padding insets the content inside the border.
    Box(
        modifier
            .padding(
                start = FocusCardMetrics.INSET.dp,
                top = FocusCardMetrics.AIR_TOP.dp,
                end = FocusCardMetrics.INSET.dp,
                bottom = FocusCardMetrics.AIR_BOTTOM.dp,
            )
            .shadow(20.dp, cardShape, clip = false, ambientColor = color, spotColor = color)
            .background(
                theme.cardTint.copy(alpha = 0.1f).compositeOver(theme.ground),
                cardShape,
            )
            .border(Dp.Hairline, theme.hairline.copy(alpha = 0.16f), cardShape)
            .padding(FocusCardMetrics.RIM.dp),
    ) {
        // A 28dp radius is the card's 32dp minus the 4dp inset, so the inner corners stay
        // concentric with the outer ones.
        Box(
            Modifier
                .fillMaxSize()
                .clip(RoundedCornerShape(FocusCardMetrics.RADIUS.dp)),
        ) {
            content()
        }
    }
}

@Composable
fun FocusBadge(
    theme: FocusTheme,
    modifier: Modifier = Modifier,
    iconOnly: Boolean = false,
    content: @Composable () -> Unit,
) {
    // With iconOnly set, the badge is a fixed 34dp circle. Otherwise it keeps a 34dp height and
    // grows into a pill around its content. Clipping comes before the background so the fill takes
    // the circle shape.
    Row(
        modifier
            .height(FocusCardMetrics.BADGE_HEIGHT.dp)
            .then(
                if (iconOnly) Modifier.size(FocusCardMetrics.BADGE_HEIGHT.dp)
                else Modifier.padding(horizontal = 12.dp),
            )
            .clip(CircleShape)
            .background(theme.ground.copy(alpha = 0.72f))
            .border(Dp.Hairline, theme.hairline.copy(alpha = 0.16f), CircleShape),
        horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) { content() }
}

@Composable
fun FocusEmptyArt(theme: FocusTheme, modifier: Modifier = Modifier) {
    Box(
        modifier
            .fillMaxSize()
            .clearAndSetSemantics { }
            .drawBehind {
                // The ground is painted first so the two fading brand glows sit on an opaque base.
                drawRect(theme.ground)
                drawRect(
                    Brush.radialGradient(
                        listOf(theme.brand.copy(alpha = 0.28f), theme.brand.copy(alpha = 0f)),
                        Offset(size.width * 0.2f, 0f),
                        360.dp.toPx(),
                    ),
                )
                drawRect(
                    Brush.radialGradient(
                        listOf(theme.brand.copy(alpha = 0.16f), theme.brand.copy(alpha = 0f)),
                        Offset(size.width * 0.9f, size.height * 0.1f),
                        280.dp.toPx(),
                    ),
                )
            },
    )
}

@Composable
fun FocusEmptyMark(theme: FocusTheme, modifier: Modifier = Modifier) {
    BoxWithConstraints(
        modifier.fillMaxSize().clearAndSetSemantics { },
        contentAlignment = Alignment.Center,
    ) {
        // The glyph takes 20% of the box's shorter side, capped at 56dp. A 200dp box gives 40dp,
        // and a 400dp box gives 80dp, which is capped to 56dp.
        val size = minOf(
            FocusCardMetrics.EMPTY_MARK_MAX,
            minOf(maxWidth, maxHeight).value * FocusCardMetrics.EMPTY_MARK_SHARE,
        ).dp
        FocusGlyphImage(
            glyph = FocusGlyph.Barbell,
            color = theme.mutedInk,
            size = size,
        )
    }
}
