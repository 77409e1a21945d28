/*
 * Builds the day views' text styles: each function takes a color and pairs a fixed size with one of
 * the four font families given to the constructor.
 */
package app.cylario.programdaypager

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp

/** Text styles used by the day pager and the exercise list, built from four font weights. */
class DayFaces(
    val regular: FontFamily,
    val medium: FontFamily,
    val semibold: FontFamily,
    val bold: FontFamily,
) {
    fun sub(color: Color) = TextStyle(color = color, fontSize = 12.sp, fontFamily = regular)
    fun small(color: Color) = TextStyle(color = color, fontSize = 11.sp, fontFamily = semibold)
    fun name(color: Color) = TextStyle(color = color, fontSize = 15.sp, fontFamily = semibold)
    fun figure(color: Color) = TextStyle(color = color, fontSize = 14.sp, fontFamily = medium)
    fun eyebrow(color: Color) = TextStyle(color = color, fontSize = 12.sp, fontFamily = semibold)
    fun title(color: Color) = TextStyle(color = color, fontSize = 20.sp, fontFamily = bold)
}
