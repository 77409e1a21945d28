/*
 * Shows the showreel as an Android view. Each onDraw samples the clock, hands the epoch and intake
 * to the stage, and asks for the next frame until the clock rests with no exit pending.
 */
package app.cylario.ranshowreel

import android.content.Context
import android.graphics.Canvas
import android.os.SystemClock
import android.view.View
import kotlin.math.min

/** The canvas view: samples the clock each frame and draws the stage. */
class ShowreelView(context: Context, private val clock: ShowreelClock, dark: Boolean) : View(context) {
    private val palette = ShowreelPalette.of(dark)
    private val stage = ShowreelStage(palette, clock.piece)

    init {
        setBackgroundColor(android.graphics.Color.BLACK)
        isClickable = true
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
    }

    override fun onDraw(canvas: Canvas) {
        val now = SystemClock.uptimeMillis()
        val gc = Gc(canvas)
        val viewWidth = width.toDouble()
        val viewHeight = height.toDouble()
        // At rest with no exit under way, the clock is not sampled: the stage gets epoch 2.0 and
        // intake 0, and no further frame is requested, which ends the loop.
        val resting = clock.resting && clock.exitStartMs == null
        val (epoch, intake) = if (resting) ShowreelScore.LENGTH to 0.0 else clock.sample(now)

        if (clock.still) {
            val opacity = gc.opacity
            val plus = gc.plus
            val blur = gc.blur
            gc.canvas.save()
            try {
                // A still clock fades in until elapsed reaches 0.30 and fades out as intake rises;
                // the stage then gets intake 0, since the layer's opacity carries the fade.
                gc.opacity = min(1.0, clock.elapsed(now) / 0.30) * (1 - intake)
                gc.layer { stage.draw(this, viewWidth, viewHeight, epoch, 0.0) }
            } finally {
                gc.canvas.restore()
                gc.opacity = opacity
                gc.plus = plus
                gc.blur = blur
            }
        } else stage.draw(gc, viewWidth, viewHeight, epoch, intake)

        if (!resting) postInvalidateOnAnimation()
    }
}
