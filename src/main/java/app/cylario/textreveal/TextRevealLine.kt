/*
 * Builds what the text reveal draws: the words of the text, the font and colour from their props,
 * a balanced wrapping width, and the laid-out line with one box per glyph. balancedWidth narrows
 * the width as far as the line count allows, so wrapped lines come out even.
 */
package app.cylario.textreveal

import android.content.res.AssetManager
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Constraints
import app.cylario.focussetrail.parseRailColor

/** The words of the text, split on any run of whitespace. */
internal fun String.revealWords(): List<String> = split(Regex("\\s+")).filter { it.isNotEmpty() }

/** fonts/<fontFamily>.ttf from the assets; a blank name keeps the default family. */
internal fun revealFontFamily(fontFamily: String, assets: AssetManager): FontFamily =
    if (fontFamily.isBlank()) FontFamily.Default else FontFamily(Font("fonts/$fontFamily.ttf", assets))

/** "#RRGGBB" or "#RRGGBBAA"; anything else gives [fallback]. */
internal fun hexColor(hex: String, fallback: Color): Color = parseRailColor(hex) ?: fallback

/** One glyph: the word it belongs to, its place in that word and its box in the layout. */
internal class RevealGlyph(val word: Int, val rank: Int, val box: Rect)

/** The laid-out text and its glyphs in reading order. */
internal class RevealLine(val layout: TextLayoutResult, val glyphs: List<RevealGlyph>) {
    val lineCount: Int get() = layout.lineCount
}

/**
 * The narrowest width, at most [maxWidthPx], that wraps [text] into as few lines as [maxWidthPx]
 * does. A text that fits on one line keeps the full width.
 */
internal fun balancedWidth(measurer: TextMeasurer, text: String, style: TextStyle, maxWidthPx: Int): Int {
    fun lines(width: Int) = measurer.measure(text, style, constraints = Constraints(maxWidth = width)).lineCount
    val target = lines(maxWidthPx)
    if (target <= 1) return maxWidthPx
    var low = 1
    var high = maxWidthPx
    while (low < high) {
        val mid = (low + high) / 2
        if (lines(mid) <= target) high = mid else low = mid + 1
    }
    return high
}

/** Lays the words out, joined by single spaces, at [width] and boxes every character but the spaces. */
internal fun layoutRevealLine(measurer: TextMeasurer, words: List<String>, style: TextStyle, width: Int): RevealLine {
    val layout = measurer.measure(words.joinToString(" "), style, constraints = Constraints(maxWidth = width))
    var offset = 0
    val glyphs = words.flatMapIndexed { word, text ->
        text.indices.map { rank -> RevealGlyph(word, rank, layout.getBoundingBox(offset + rank)) }
            .also { offset += text.length + 1 }
    }
    return RevealLine(layout, glyphs)
}
