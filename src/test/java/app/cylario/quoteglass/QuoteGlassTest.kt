/*
 * Drives a QuoteGlassView through the Host's JSON steps and checks what it draws by sampling
 * single pixels. Before arrival, the pill's spot is tinted and the card's middle is not. After a
 * tap, an "arrived" prop and a 700 ms wait, the card area is tinted and a shadow shows below it.
 * The test then reads the Host's output lines and keeps only the "event" ones.
 */
package app.cylario.quoteglass

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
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
@Config(qualifiers = "w390dp-h844dp-xhdpi")
class QuoteGlassTest {
  /** The view's pixel at a point in dp. */
  private fun Host.pixel(x: Int, y: Int): Int {
    // mounted maps an id to a pair whose first item is the view, and getValue throws if "quote"
    // was not mounted, so the mount step must run first.
    val view = mounted.getValue("quote").first
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    // The xhdpi qualifier gives 2 px per dp, so dp coordinates are doubled. For example, (70, 49)
    // dp reads bitmap pixel (140, 98).
    return bitmap.getPixel(x * 2, y * 2)
  }

  /** Whether the bubble's tint covers a point in dp. */
  private fun Host.tinted(x: Int, y: Int) = pixel(x, y).let { Color.alpha(it) > 200 && Color.blue(it) > Color.red(it) + 20 }

  @Test
  fun thePillMorphsIntoTheCardWhenItArrivesAndTapsActivate() {
    val lines = mutableListOf<String>()
    // The Host hands every output line to this lambda, and the final assertion reads the events
    // from that list.
    val host = Host { lines += it }
    host.step(JSONObject("""{"mount": "QuoteGlassView", "id": "quote", "width": 340, "height": 200, "props": {"reach": 12,
      "pillWidth": 120, "pillHeight": 36, "pillRadius": 18, "tailTop": 40, "tailHeight": 18, "tailWidth": 12, "bodyWidth": 300,
      "bodyHeight": 160, "cornerRadius": 22, "variant": "regular", "tintAlpha": 0.5, "tintHex": "#DCE8FF"}}"""))
    assertEquals(listOf(true, false), listOf(host.tinted(70, 49), host.tinted(200, 120)))
    host.step(JSONObject("""{"tap": [70, 49]}"""))
    host.step(JSONObject("""{"props": "quote", "set": {"arrived": true}}"""))
    host.step(JSONObject("""{"wait": 700}"""))
    assertTrue(host.tinted(200, 120))
    // The card's shadow falls just below it.
    assertTrue(Color.alpha(host.pixel(200, 163)) > 0)
    host.step(JSONObject("""{"tap": [200, 120]}"""))
    host.step(JSONObject("""{"tap": [200, 185]}"""))
    // Across the three taps exactly two events are expected, both onActivate with an empty
    // payload.
    assertEquals(listOf("event quote.onActivate {}", "event quote.onActivate {}"), lines.filter { it.startsWith("event") })
  }
}
