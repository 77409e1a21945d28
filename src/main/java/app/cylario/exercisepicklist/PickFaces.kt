/*
 * Builds the picker's text styles: each function takes a color and pairs a fixed size with one of
 * the three font families given to the constructor.
 */
package app.cylario.exercisepicklist

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp

/** Text styles used by the exercise picker, built from three font weights. */
class PickFaces(
    val regular: FontFamily,
    val semibold: FontFamily,
    val bold: FontFamily,
) {
    /**
     * Names use semibold at 14sp, while sub and head share 12sp and differ only in family.
     */
    fun name(color: Color) = TextStyle(color = color, fontSize = 14.sp, fontFamily = semibold)
    fun sub(color: Color) = TextStyle(color = color, fontSize = 12.sp, fontFamily = regular)
    fun head(color: Color) = TextStyle(color = color, fontSize = 12.sp, fontFamily = bold)
    fun field(color: Color) = TextStyle(color = color, fontSize = 16.sp, fontFamily = regular)
}
