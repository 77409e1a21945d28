/*
 * Holds a Rect that starts at Rect.Zero and can only be set within this module.
 */
package app.cylario.focuscarousel

import androidx.compose.ui.geometry.Rect

class FocusWindowAnchor {
    var bounds: Rect = Rect.Zero
        internal set
}
