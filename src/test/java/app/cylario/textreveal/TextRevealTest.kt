/*
 * Checks that a TextRevealView draws nothing until "playing" is set. Once set, its text is inked
 * within 1.5 s and one onMeasure event reports the height. It also tests the helpers behind the
 * view. balancedWidth is compared against line counts from a Compose TextMeasurer, and glyphFrame
 * is sampled over time with a RevealSpring to follow one glyph's blur and settling.
 */
package app.cylario.textreveal

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.createFontFamilyResolver
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.sp
import androidx.test.core.app.ApplicationProvider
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
class TextRevealTest {
  @Test
  fun lineIsRevealedWhilePlayingAndItsHeightReported() {
    val lines = mutableListOf<String>()
    val host = Host { lines += it }
    host.step(JSONObject("""{"mount": "TextRevealView", "id": "reveal", "width": 390, "height": 160,
      "props": {"text": "Every rep you log today builds", "color": "#000000", "fontSize": 28, "lineHeight": 36}}"""))
    // Counts pixels whose red channel is below 128, which is where the black text has been drawn.
    fun inked(): Int {
      val view = host.mounted.getValue("reveal").first
      val bitmap = window(view)
      return IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        .count { Color.red(it) < 128 }
    }
    // Before playing, no pixel of the view is inked.
    assertEquals(0, inked())
    host.step(JSONObject("""{"props": "reveal", "set": {"playing": true}}"""))
    host.step(JSONObject("""{"wait": 1500}"""))
    assertTrue(inked() > 2000)
    // 72 is two lines at lineHeight 36, so at this width the sentence wraps once. Exactly one
    // onMeasure event is sent.
    assertEquals(listOf("""event reveal.onMeasure {"height":72}"""), lines.filter { it.startsWith("event") })
  }

  @Test
  fun balancedWidthKeepsTheLineCountAtTheNarrowestWidth() {
    val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    val measurer = TextMeasurer(createFontFamilyResolver(context), Density(context), LayoutDirection.Ltr)
    val style = TextStyle(fontSize = 20.sp)
    // Line count when the text is laid out no wider than width.
    fun lines(text: String, width: Int) = measurer.measure(text, style, constraints = Constraints(maxWidth = width)).lineCount
    val text = "Every rep you log today builds tomorrow"
    val width = balancedWidth(measurer, text, style, 600)
    assertEquals(2, lines(text, 600))
    assertTrue(width < 500)
    // balancedWidth is the narrowest width that keeps the line count from 600. The text takes 2
    // lines there and 3 lines one unit narrower.
    assertEquals(listOf(2, 3), listOf(lines(text, width), lines(text, width - 1)))
    // A text that does not wrap at 600 keeps the full width.
    assertEquals(600, balancedWidth(measurer, "Every rep", style, 600))
  }

  @Test
  fun glyphStartsBlurredAndSharpensAsTheSpringSettles() {
    val spring = RevealSpring(0.9, 0.9)
    // Remaining blur at four times: almost full at 0.01, falling by 0.05, under 0.1 by 0.1, and
    // exactly 0 by 0.2.
    val blur = listOf(0.01, 0.05, 0.1, 0.2).map { glyphFrame(it, 0.9, spring).remaining }
    assertTrue(blur.toString(), blur[0] > 0.9f && blur[1] < blur[0] && blur[2] < 0.1f && blur[3] == 0f)
    // remaining is zeroed before comparing, so only the other two fields and the flag are checked
    // at 0.315.
    assertEquals(GlyphFrame(0.5f, 0.0f, false), glyphFrame(0.315, 0.9, spring).copy(remaining = 0f))
    // By 0.7 the frame is (1, 0, true) with no blur left.
    assertEquals(GlyphFrame(1f, 0f, true), glyphFrame(0.7, 0.9, spring))
  }
}

/** The view as the screen shows it: its window drawn, then cut to the view's bounds. */
private fun window(view: android.view.View): Bitmap {
  val decor = view.rootView
  val screen = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888).also { decor.draw(Canvas(it)) }
  // The view's offset in its window is where the crop starts. The crop needs the view to lie
  // wholly inside the drawn root.
  val at = IntArray(2).also { view.getLocationInWindow(it) }
  return Bitmap.createBitmap(screen, at[0], at[1], view.width, view.height)
}
