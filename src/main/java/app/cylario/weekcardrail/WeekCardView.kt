/*
 * Renders one day card in Compose by choosing background, label and eyebrow colors from the card's
 * tone string and today flag. It then draws a rounded tile with a top row (status mark plus
 * optional word) above an eyebrow and title. Both font families are loaded from app assets through
 * rememberWeekFaces and shared by every text in the card. Tones other than "done" and "partial"
 * fall back to the muted colors.
 */
package app.cylario.weekcardrail

import android.content.res.AssetManager
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Bundles both families so a single remembered value carries them.
 */
private class WeekFaces(val semiBold: FontFamily, val medium: FontFamily)

@Composable
private fun rememberWeekFaces(): WeekFaces {
    val assets = LocalContext.current.assets
    /**
     * Keyed on the AssetManager, so the fonts are built again only when it changes, not on every
     * recomposition.
     */
    return remember(assets) {
        WeekFaces(
            semiBold = assets.face("GoogleSans_600SemiBold"),
            medium = assets.face("GoogleSans_500Medium"),
        )
    }
}

/**
 * Maps a name to an asset path, e.g. "GoogleSans_500Medium" becomes
 * "fonts/GoogleSans_500Medium.ttf", wrapped in a one-font family.
 */
private fun AssetManager.face(name: String): FontFamily =
    FontFamily(Font("fonts/$name.ttf", this))

/**
 * A day card: a rounded tile with a status mark and an optional word label in
 * the top row, and an eyebrow and title below.
 */
@Composable
fun WeekCardView(card: WeekCard, colors: WeekCardColors, modifier: Modifier = Modifier) {
    val faces = rememberWeekFaces()
    // Tone is matched as an exact string, so any other spelling counts as not done.
    val done = card.tone == "done"

    // For example "partial" gives the brand color at 10% alpha, and an unknown tone gives
    // mutedFill.
    val background = when (card.tone) {
        "done" -> colors.brand
        "partial" -> colors.brand.copy(alpha = 0.10f)
        else -> colors.mutedFill
    }
    // Colors only the word label; on a done card it is brandForeground at 80% alpha so it stays
    // readable on the brand fill.
    val wordColor = when {
        done -> colors.brandForeground.copy(alpha = 0.8f)
        card.tone == "partial" -> colors.brand
        else -> colors.muted
    }
    // Done wins over today, so a finished card for today still gets the faded brandForeground.
    val eyebrow = when {
        done -> colors.brandForeground.copy(alpha = 0.75f)
        card.today -> colors.foreground
        else -> colors.muted
    }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(background, RoundedCornerShape(16.dp))
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The 24dp minimum keeps the row height steady whether or not a word is shown.
        Row(
            modifier = Modifier.heightIn(min = 24.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            WeekCardMarkView(mark = card.mark, today = card.today, colors = colors)
            // A null word leaves only the mark in the row.
            card.word?.let { word ->
                BasicText(
                    text = word,
                    style = TextStyle(
                        color = wordColor,
                        fontSize = 11.sp,
                        fontFamily = faces.semiBold,
                    ),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        Column(modifier = Modifier, verticalArrangement = Arrangement.Top) {
            BasicText(
                text = card.eyebrow,
                style = TextStyle(
                    color = eyebrow,
                    fontSize = 11.sp,
                    fontFamily = faces.semiBold,
                ),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // On done cards the title switches to brandForeground to contrast with the brand
            // background; long titles end in an ellipsis on one line.
            BasicText(
                text = card.title,
                style = TextStyle(
                    color = if (done) colors.brandForeground else colors.foreground,
                    fontSize = 12.sp,
                    fontFamily = faces.medium,
                ),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
