/*
 * Keeps the latest layout coordinates of a viewport and of keyed rows, and scrolls a ScrollState
 * so the chosen row's centre meets the viewport's centre. Coordinates must be registered from
 * layout before center runs, and center does nothing for a null or unknown key or for detached
 * coordinates.
 */
package app.cylario.focusledger

import androidx.compose.foundation.ScrollState
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot

/**
 * Scrolls [state] so that a registered row sits centred in the registered viewport.
 * Rows register their coordinates by key; the scroll target is clamped to the scroll range.
 */
class LedgerKeyScroll(val state: ScrollState) {

    private var viewport: LayoutCoordinates? = null
    private val rows = mutableMapOf<String, LayoutCoordinates>()

    fun viewport(coordinates: LayoutCoordinates) {
        viewport = coordinates
    }

    fun register(key: String, coordinates: LayoutCoordinates) {
        rows[key] = coordinates
    }

    fun forget(key: String) {
        rows.remove(key)
    }

    suspend fun center(key: String?, animate: Boolean) {
        if (key == null) return
        val row = rows[key] ?: return
        if (!row.isAttached) return
        val view = viewport ?: return
        if (!view.isAttached) return
        val rowTop = row.positionInRoot().y
        val viewTop = view.positionInRoot().y
        // Example: value 300, row 400 below the viewport top, viewport 600 tall and row 60 tall
        // give 300 + 400 - 270 = 430, then clamped to 0..maxValue.
        val target = (state.value + (rowTop - viewTop) - (view.size.height - row.size.height) / 2f)
            .toInt()
            .coerceIn(0, state.maxValue)
        if (animate) state.animateScrollTo(target) else state.scrollTo(target)
    }
}
