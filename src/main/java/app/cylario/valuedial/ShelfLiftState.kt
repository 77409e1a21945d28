/*
 * Holds one Compose-observable flag that only this module can set, so readers recompose on change.
 */
package app.cylario.valuedial

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

// Shared flag telling the ruler whether a shelf is currently held up.
internal object ShelfLiftState {
    var holding by mutableStateOf(false)
        internal set
}
