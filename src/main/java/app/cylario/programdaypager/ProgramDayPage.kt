/*
 * Renders one day's page as a card. DayPageView chooses between a layout topped by a picture
 * (Hero) and a plain heading with a divider, then puts the exercise list below either one. Both
 * paths use Heading, so the eyebrow, title and size text look the same whether they sit over the
 * picture or on the bare card. Only the placement and padding differ. eyebrowTone maps the page's
 * tone string to a color, which is applied to the eyebrow alone.
 */
package app.cylario.programdaypager

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * One day's page as a rounded card. Optional hero picture + an
 * eyebrow / title / size heading, over the day's per-exercise rows
 * (or the page's empty note).
 */
@Composable
fun DayPageView(
    page: DayPage,
    colors: DayColors,
    faces: DayFaces,
    modifier: Modifier = Modifier,
    onExercise: (String) -> Unit,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(DayStyle.pageRadius))
            .background(colors.card),
    ) {
        // The divider exists only in the no-hero branch. With a hero, the scrim that fades into
        // the card color already separates the heading from the list.
        if (page.hero != null) {
            Hero(page, colors, faces)
        } else {
            Heading(
                page,
                colors,
                faces,
                Modifier.padding(DayStyle.inset),
            )
            // This 1 dp rule uses the same horizontal inset as the heading text, so it lines up
            // with the text instead of running edge to edge.
            Box(
                Modifier
                    .padding(horizontal = DayStyle.inset)
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(colors.border),
            )
        }
        // The top padding is small because the heading or divider above already provides spacing.
        // The bottom padding is 4 dp less than the usual inset.
        Box(
            Modifier.padding(
                start = DayStyle.inset,
                top = 6.dp,
                end = DayStyle.inset,
                bottom = DayStyle.inset - 4.dp,
            ),
        ) {
            DayExerciseList(
                blocks = page.blocks,
                header = page.emptyNote,
                colors = colors,
                faces = faces,
                onExercise = onExercise,
            )
        }
    }
}

/**
 * Matching is exact and case-sensitive, so any tone other than "done" or "today" falls back to the
 * muted color.
 */
private fun eyebrowTone(
    page: DayPage,
    colors: DayColors,
): Color = when (page.tone) {
    "done" -> colors.brand
    "today" -> colors.foreground
    else -> colors.muted
}

@Composable
private fun Heading(
    page: DayPage,
    colors: DayColors,
    faces: DayFaces,
    modifier: Modifier,
) {
    // Merged semantics with heading() let accessibility services read the eyebrow, title and size
    // as a single heading.
    Column(
        modifier
            .fillMaxWidth()
            .semantics(mergeDescendants = true) { heading() },
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        // A null eyebrow emits nothing, so spacedBy adds its 2 dp only between the texts that are
        // actually present.
        page.eyebrow?.let {
            BasicText(
                text = it,
                style = faces.eyebrow(eyebrowTone(page, colors)),
            )
        }
        // Title and size are capped at two lines with an ellipsis, so long text cannot overflow
        // the fixed-height hero box.
        BasicText(
            text = page.title,
            style = faces.title(colors.foreground),
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        BasicText(
            text = page.size,
            style = faces.sub(colors.muted),
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

@Composable
private fun Hero(
    page: DayPage,
    colors: DayColors,
    faces: DayFaces,
) {
    // Box draws its children in order: the picture, then the scrim, then the heading. Each later
    // child paints over the earlier ones.
    Box(
        Modifier
            .fillMaxWidth()
            .height(DayStyle.heroHeight),
    ) {
        DayPicture(
            page.hero,
            "dumbbell",
            DayStyle.heroWidth,
            DayStyle.heroHeight,
            colors,
            Modifier.fillMaxSize(),
        )
        // Readability scrim rising into the page (token-blended).
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        0f to colors.card.copy(alpha = 0.10f),
                        0.45f to colors.card.copy(alpha = 0.55f),
                        1f to colors.card,
                    ),
                ),
        )
        // The heading is anchored to the bottom, where the scrim reaches the opaque card color, so
        // its text stays readable over any picture.
        Heading(
            page,
            colors,
            faces,
            Modifier
                .align(Alignment.BottomStart)
                .padding(start = DayStyle.inset, end = DayStyle.inset, bottom = 10.dp),
        )
    }
}
