/*
 * Shows one day's exercise list in a forced layout direction and reports its natural height back
 * to the host. The blocks, colours, remembered faces and tap callback go straight into
 * DayExerciseList. Size changes flow back out through onMeasure in dp. A remembered last value
 * filters out zero heights and sub-half-dp jitter.
 */
package app.cylario.programdaypager

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import kotlin.math.abs

/**
 * Exercise list for one day in the given layout direction. Reports its measured
 * height in dp through [onMeasure] whenever it changes by more than half a dp.
 */
@Composable
fun DayListTrack(
    blocks: List<DayBlock>,
    colors: DayColors,
    rtl: Boolean,
    onMeasure: (Float) -> Unit,
    onExercise: (String) -> Unit
) {
    val faces = rememberDayFaces()
    val density = LocalDensity.current.density
    // The onSizeChanged lambda is created once, and this lets it always call the latest callback
    // instead of the one captured at first composition.
    val measured = rememberUpdatedState(onMeasure)
    // Last reported height in dp; -1 until the first measurement.
    val reported = remember { mutableFloatStateOf(-1f) }
    CompositionLocalProvider(
        LocalLayoutDirection provides if (rtl) LayoutDirection.Rtl else LayoutDirection.Ltr
    ) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // The inner box takes the full width but not the full height, so its measured height
            // is the list's own content height.
            Box(
                Modifier
                    .fillMaxWidth()
                    .onSizeChanged { size ->
                        val heightDp = size.height / density
                        // The first positive height always passes because it differs from -1 by
                        // more than 0.5. After a report of 300, a height of 300.4 is ignored and
                        // 301 is reported.
                        if (heightDp > 0f && abs(heightDp - reported.floatValue) > 0.5f) {
                            reported.floatValue = heightDp
                            measured.value(heightDp)
                        }
                    }
            ) {
                DayExerciseList(blocks, null, colors, faces, onExercise)
            }
        }
    }
}
