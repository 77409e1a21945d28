/*
 * Props for the exercise pick list: the list's content, glyphs and palette as JSON strings, the
 * selected and locked ids, the control kind, the state flags and the search labels, each with a
 * default.
 */
package app.cylario.exercisepicklist

import expo.modules.kotlin.views.ComposeProps

data class ExercisePickListProps(
    val itemsJson: String = "[]",
    val sectionsJson: String = "[]",
    val trailJson: String = "",
    val emptyJson: String = "",
    val glyphsJson: String = "{}",
    val paletteJson: String = "{}",
    val selectedIds: List<Int> = emptyList(),
    val lockedIds: List<Int> = emptyList(),
    val control: String = "multi",
    val busy: Boolean = false,
    val clearNonce: Int = 0,
    val rtl: Boolean = false,
    val bottomInset: Double = 0.0,
    val searchPlaceholder: String = "",
    val clearSearchLabel: String = "",
) : ComposeProps
