package app.cylario.texttransition

import android.content.res.AssetManager
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight

/** A resolved font family and weight. */
internal class StaggerFace(val family: FontFamily, val weight: FontWeight)

/**
 * Loads fonts/<fontFamily>.ttf from the assets; the weight is read from the name's three digits
 * ("GoogleSans_600SemiBold" is 600). A blank name keeps the default family.
 */
internal fun staggerFace(fontFamily: String, assets: AssetManager): StaggerFace {
    if (fontFamily.isBlank()) return StaggerFace(FontFamily.Default, FontWeight.Normal)
    val weight = Regex("_(\\d{3})").find(fontFamily)?.groupValues?.get(1)?.toInt()?.let { FontWeight(it) } ?: FontWeight.Normal
    return StaggerFace(FontFamily(Font("fonts/$fontFamily.ttf", assets, weight)), weight)
}
