package app.cylario.texttransition

import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight

/** A resolved font family and weight. */
internal class StaggerFace(val family: FontFamily, val weight: FontWeight)
