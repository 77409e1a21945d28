/*
 * Presses a glow button with injected touches and checks both the events the host prints and the
 * glow it draws. The view is mounted through Host.step, every touch goes through UI automation
 * with the same down time, and host.idle lets animations run between touches. The glow is judged
 * by sampling the drawn view at two columns on row 50.
 */
package app.cylario.glassdrag

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.SystemClock
import android.view.InputDevice
import android.view.MotionEvent
import androidx.test.platform.app.InstrumentationRegistry
import app.cylario.host.Host
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w390dp-h844dp-mdpi")
class GlassDragTest {
  @Test
  fun aPressReportsPressedThenReleasedAndActivatesAndTheGlowFollowsTheFinger() {
    val lines = mutableListOf<String>()
    val host = Host { lines += it }
    host.step(JSONObject("""{"mount": "GlassGlowButtonView", "id": "glow", "props": {"tint": "#2F6FEB"},
      "x": 0, "y": 0, "width": 300, "height": 100}"""))
    val view = host.mounted.getValue("glow").first
    // Draws the view into a fresh bitmap on every call, so each reading shows the current frame,
    // then sums red and green of the pixel at column x, row 50.
    fun brightness(x: Int) = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
      .also { view.draw(Canvas(it)) }.getPixel(x, 50).let { Color.red(it) + Color.green(it) }
    val down = SystemClock.uptimeMillis()
    fun touch(action: Int, x: Float) = InstrumentationRegistry.getInstrumentation().uiAutomation.injectInputEvent(
      MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, 50f, 0).apply { source = InputDevice.SOURCE_TOUCHSCREEN }, true)

    touch(MotionEvent.ACTION_DOWN, 60f)
    host.idle(300)
    assertEquals(listOf("event glow.onPressChange {\"pressed\":true}"), lines.filter { it.startsWith("event") })
    // The margin of 60 keeps small shading differences from passing as the glow; after release,
    // the two sides must read exactly the same.
    assertTrue(brightness(60) > brightness(240) + 60)
    touch(MotionEvent.ACTION_MOVE, 240f)
    host.idle(800)
    assertTrue(brightness(240) > brightness(60) + 60)
    touch(MotionEvent.ACTION_UP, 240f)
    host.idle(600)
    assertEquals(
      listOf("event glow.onPressChange {\"pressed\":true}", "event glow.onPressChange {\"pressed\":false}", "event glow.onActivate {}"),
      lines.filter { it.startsWith("event") },
    )
    assertEquals(brightness(60), brightness(240))
  }
}
