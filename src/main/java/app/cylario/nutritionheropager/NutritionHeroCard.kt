/*
 * Draws a themed promo card in Compose: one composable loads three font weights from assets, and
 * the card stacks an art band, a text block and a pill-shaped action button inside a shadowed,
 * rounded column. Colors, font sizes and line heights all come from the theme, looked up by role
 * name. A fixed card height makes the art band take the leftover space; a null height gives the
 * band the theme's band height and lets the card wrap its content.
 */
package app.cylario.nutritionheropager

import android.content.res.AssetManager
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Loads the three Google Sans weights from the app's assets, once per
 *  AssetManager. */
@Composable
fun rememberNutritionHeroFaces(): NutritionHeroFaces {
    val assets = LocalContext.current.assets
    return remember(assets) {
        NutritionHeroFaces(
            regular = assets.face("GoogleSans_400Regular"),
            medium = assets.face("GoogleSans_500Medium"),
            bold = assets.face("GoogleSans_700Bold"),
        )
    }
}

/**
 * Builds the asset path from the bare name, so "GoogleSans_700Bold" loads
 * "fonts/GoogleSans_700Bold.ttf" through this AssetManager into a one-font family.
 */
private fun AssetManager.face(fileName: String): FontFamily =
    FontFamily(Font("fonts/$fileName.ttf", this))

/** The hero card: illustration band, kicker, title, an optional meta line,
 *  and the CTA. */
@Composable
fun NutritionHeroCard(
    card: NutritionHeroCardModel,
    theme: NutritionHeroTheme,
    faces: NutritionHeroFaces,
    /** Fixed card height; when null the art band takes the theme's band
     *  height instead of filling the remaining space. */
    height: Dp?,
    modifier: Modifier,
    onAction: () -> Unit,
) {
    // The same shape is used for both the shadow and the clip so their corners match. The shadow
    // comes before the clip so it is not clipped away, and the background comes after the clip so
    // it fills only the rounded area.
    val shape = RoundedCornerShape(CORNER)
    Column(
        modifier = modifier
            .then(if (height != null) Modifier.height(height) else Modifier)
            .shadow(
                elevation = 7.dp,
                shape = shape,
                clip = false,
                ambientColor = theme.fg.copy(alpha = 0.06f),
                spotColor = theme.fg.copy(alpha = 0.06f),
            )
            .clip(shape)
            .background(theme.card),
    ) {
        // With a fixed card height the art absorbs whatever the text leaves over.
        NutritionHeroArtImage(
            card.art.uri,
            theme.muted.copy(alpha = 0.12f),
            card.artLabel,
            Modifier
                .fillMaxWidth()
                .then(if (height == null) Modifier.height(theme.band.dp) else Modifier.weight(1f)),
        )

        Column(modifier = Modifier.padding(INSET)) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(HEADING_GAP),
            ) {
                // The kicker uses the "xs" role in the brand color, setting it apart from the
                // title below.
                BasicText(
                    text = card.label,
                    style = theme.text("xs", faces.medium, theme.brand),
                )
                // Marking the title as a heading lets screen-reader users jump between cards by
                // heading.
                BasicText(
                    text = card.title,
                    style = theme.text("card-title", faces.bold, theme.fg),
                    modifier = Modifier.semantics { heading() },
                )
                // When the line is null it adds no child, and spacedBy puts no gap where it would
                // have been.
                card.line?.let { line ->
                    BasicText(
                        text = line,
                        style = theme.text("row-subtitle", faces.regular, theme.muted),
                        modifier = Modifier.semantics {
                            // A spoken form, when given, replaces the visible text for
                            // accessibility; otherwise the visible line is read.
                            contentDescription = card.lineSpoken ?: line
                        },
                    )
                }
            }
            Spacer(Modifier.height(CTA_GAP))
            NutritionHeroCta(card = card, theme = theme, faces = faces, onAction = onAction)
        }
    }
}

/**
 * RoundedCornerShape(50) rounds each corner by half the height, which gives the pill ends.
 * heightIn sets only a minimum, so the pill can grow with larger text.
 */
@Composable
private fun NutritionHeroCta(
    card: NutritionHeroCardModel,
    theme: NutritionHeroTheme,
    faces: NutritionHeroFaces,
    onAction: () -> Unit,
) {
    // Resolve the glyph once per image id and color rather than on every
    // recomposition.
    // The keys are the same two values the block reads, so a change to the image id or the on-ink
    // color builds a new glyph.
    val glyph = remember(card.systemImage, theme.onInk) {
        nutritionHeroGlyph(card.systemImage, theme.onInk)
    }
    // The glyph is decorative (null description); the CTA text carries the
    // meaning for screen readers.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = CTA_HEIGHT)
            .clip(RoundedCornerShape(50))
            .background(theme.ink)
            .clickable(role = Role.Button, onClick = onAction),
        horizontalArrangement = Arrangement.spacedBy(5.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Unlike the theme text helper, this style sets no line height and takes its size from the
        // "button-cta" role.
        BasicText(
            text = card.cta,
            style = TextStyle(
                color = theme.onInk,
                fontSize = theme.size("button-cta").sp,
                fontFamily = faces.bold,
            ),
        )
        // A null glyph leaves the pill with only its label, still centered by the row arrangement.
        glyph?.let {
            Image(imageVector = it, contentDescription = null, modifier = Modifier.size(15.dp))
        }
    }
}

/**
 * Size and line height are both looked up by the same role name and used as sp, so a role must
 * exist in both theme tables.
 */
private fun NutritionHeroTheme.text(role: String, family: FontFamily, color: Color): TextStyle {
    return TextStyle(
        color = color,
        fontSize = size(role).sp,
        fontFamily = family,
        lineHeight = line(role).sp,
    )
}

private val CORNER = 24.dp
private val INSET = 16.dp
private val CTA_GAP = 14.dp
private val HEADING_GAP = 2.dp

// Minimum height of the CTA pill.
private val CTA_HEIGHT = 52.dp
