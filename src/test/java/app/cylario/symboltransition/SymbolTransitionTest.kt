package app.cylario.symboltransition

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import app.cylario.host.Host
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w390dp-h844dp-xhdpi")
class SymbolTransitionTest {
  private val host by lazy { Host {} }

  /** The colour at a point of the symbol's 24-unit grid (a 96 dp symbol centred in the 200 dp view). */
  private fun at(x: Double, y: Double): Int {
    val view = host.mounted.getValue("sym").first
    val bitmap = window(view)
    val unit = 192.0 / 24
    return bitmap.getPixel((104 + x * unit).toInt(), (104 + y * unit).toInt())
  }

  @Test
  fun namedSymbolIsTintedAndReplacedWhenTheNameChanges() {
    host.step(JSONObject("""{"mount": "SymbolTransitionView", "id": "sym", "width": 200, "height": 200,
      "props": {"systemName": "checkmark", "color": "#FF0000", "pointSize": 96}}"""))
    // The checkmark's shape covers the centre but not the corner where xmark's begins.
    assertEquals(listOf(true, false), listOf(at(12.0, 12.0) == Color.RED, at(5.5, 5.5) == Color.RED))
    host.step(JSONObject("""{"props": "sym", "set": {"systemName": "xmark", "variant": "blur"}}"""))
    host.step(JSONObject("""{"wait": 1000}"""))
    assertEquals(listOf(Color.RED, Color.RED), listOf(at(12.0, 12.0), at(5.5, 5.5)))
    host.step(JSONObject("""{"props": "sym", "set": {"systemName": "no.such.symbol", "reduceMotion": true}}"""))
    assertEquals(false, at(12.0, 12.0) == Color.RED)
  }
}

/** The view as the screen shows it: its window drawn, then cut to the view's bounds. */
private fun window(view: android.view.View): Bitmap {
  val decor = view.rootView
  val screen = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888).also { decor.draw(Canvas(it)) }
  val at = IntArray(2).also { view.getLocationInWindow(it) }
  return Bitmap.createBitmap(screen, at[0], at[1], view.width, view.height)
}
