package app.cylario.exercisepicklist

import androidx.compose.ui.graphics.Color

/**
 * Semantic color tokens for the pick-list screen. Every draw color comes from
 * this struct; the defaults form the standard palette.
 */
data class PickColors(
    val foreground: Color = Color(0xFF09090B),
    val muted: Color = Color(0xFF71717A),
    val mutedFill: Color = Color(0x1F787880),
    val card: Color = Color(0xFFFFFFFF),
    val cardSelected: Color = Color(0xFFF2F2F7),
    val border: Color = Color(0xFFD6D6D9),
    val brand: Color = Color(0xFF026E32),
    val inputStrong: Color = Color(0x4D3C3C43),
    val checked: Color = Color(0xFF026E32),
    val checkedInk: Color = Color(0xFFFFFFFF),
)
