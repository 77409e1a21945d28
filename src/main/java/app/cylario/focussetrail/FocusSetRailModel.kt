/*
 * Immutable state for the focus-set rail, holding the items, display flags, paging data and
 * optional colors. Every field has a default, so an empty model is valid.
 */
package app.cylario.focussetrail

import androidx.compose.ui.graphics.Color

data class FocusSetRailModel(
    val items: List<FocusSetRailItem> = emptyList(),
    val itemsKey: String = "[]",
    val expanded: Boolean = false,
    val reduceMotion: Boolean = false,
    val previousStretchId: String = "",
    val pageRounds: List<Double> = emptyList(),
    val pagerScope: String = "",
    val brand: Color? = null,
    val ink: Color? = null,
    val muted: Color? = null,
    val currentInk: Color? = null,
    val openAccessibilityLabel: String = "",
)
