/*
 * Converts uptime into scene time and exit progress; a main-looper timer flips resting once the
 * storyboard has played, and setting exitStartMs starts the exit phase.
 */
package app.cylario.ranshowreel

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/** Отсчитывает время сцены от [startMs]; при [still] время стоит на месте. */
class ShowreelClock(
    val startMs: Long,
    val still: Boolean,
    val piece: (ShowreelPalette) -> ShowreelPiece,
) {
    /** uptime мс начала фазы выхода; null — выхода ещё нет. */
    @Volatile var exitStartMs: Long? = null

    /** Выставляется по таймеру, когда раскадровка отыграла. */
    @Volatile var resting: Boolean = false

    init {
        // Storyboard of 2.0 s, or 0.3 s when still, plus a 0.05 s margin: 2050 or 350 ms.
        val storyboardMs = ((if (still) 0.3 else ShowreelScore.LENGTH) + 0.05) * 1000
        Handler(Looper.getMainLooper()).postDelayed({ resting = true }, storyboardMs.toLong())
    }

    /** Секунды, прошедшие с [startMs]. */
    fun elapsed(nowMs: Long = SystemClock.uptimeMillis()): Double =
        (nowMs - startMs) / 1000.0

    /**
     * Пара (время сцены в секундах, прогресс выхода 0..1).
     */
    fun sample(nowMs: Long): Pair<Double, Double> {
        // Exit lasts 0.42 s: 210 ms after exitStartMs gives 0.5.
        val exitNow = exitStartMs?.let {
            ((nowMs - it) / 1000.0 / ShowreelScore.EXIT_LENGTH).clamped01
        } ?: 0.0
        // Still scenes always report 2.0 s, the full storyboard time.
        return (if (still) ShowreelScore.LENGTH else elapsed(nowMs)) to exitNow
    }
}
