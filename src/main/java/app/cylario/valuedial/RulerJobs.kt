/*
 * The ruler's long-running jobs. Two follow the figure's drag through DialLift: while the figure
 * is held its travel drives RulerState.change, and its release ends the drag there. The dress jobs
 * fade the figure's fraction in once it has landed in the band, after RulerStyle's dress delay,
 * and out again quickly when the band closes; with reduced motion both jump to their target.
 */
package app.cylario.valuedial

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.EaseIn
import androidx.compose.animation.core.EaseOut
import androidx.compose.animation.core.tween
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.drop

/** Feeds the held figure's travel to the ruler as drag travel. */
internal suspend fun rulerDragJob(state: RulerState) {
    snapshotFlow { DialLift.holding to DialLift.travel }.collect { (holding, travel) ->
        if (holding) state.change(travel.toDouble())
    }
}

/** Ends the ruler's drag at the figure's final travel when the figure is released. */
internal suspend fun rulerReleaseJob(state: RulerState) {
    // The first value is the state at launch, not a release.
    snapshotFlow { DialLift.holding }.drop(1).collect { holding ->
        if (!holding) state.end(DialLift.travel.toDouble())
    }
}

/** Dresses the figure for the band: the fraction fades in after the flight has landed. */
internal suspend fun dressJobOpen(reduceMotion: Boolean, dress: Animatable<Float, AnimationVector1D>) {
    if (reduceMotion) return dress.snapTo(1f)
    delay(RulerStyle.DRESS_DELAY_MS.toLong())
    dress.animateTo(1f, tween(RulerStyle.DRESS_MS, easing = EaseOut))
}

/** Undresses the figure before it flies back: the fraction fades out. */
internal suspend fun dressJobClose(reduceMotion: Boolean, dress: Animatable<Float, AnimationVector1D>) {
    if (reduceMotion) return dress.snapTo(0f)
    dress.animateTo(0f, tween(RulerStyle.UNDRESS_MS, easing = EaseIn))
}
