package app.cylario.texttransition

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
class TextTransitionTest {
  private val host by lazy { Host {} }

  private fun picture(): Bitmap {
    val view = host.mounted.getValue("txt").first
    return window(view)
  }

  /** The pixels of each of three equal columns across [x0, x1), left to right. */
  private fun thirds(bitmap: Bitmap, x0: Int, x1: Int) = (0 until 3).map { third ->
    val from = x0 + (x1 - x0) * third / 3
    IntArray((x1 - x0) / 3 * bitmap.height).also { bitmap.getPixels(it, 0, (x1 - x0) / 3, from, 0, (x1 - x0) / 3, bitmap.height) }.toList()
  }

  @Test
  fun onlyTheSlotsThatChangeAnimateOneAfterAnother() {
    // A ten-second stagger: the first changed slot runs at once, the next one has not started yet.
    host.step(JSONObject("""{"mount": "TextTransitionView", "id": "txt", "width": 300, "height": 120,
      "props": {"letters": "123", "fontFamily": "GoogleSans_700Bold", "fontSize": 64, "color": "#000000", "staggerSeconds": 10}}"""))
    val before = picture()
    val inked = (0 until before.width).filter { x -> (0 until before.height).any { Color.alpha(before.getPixel(x, it)) > 0 } }
    host.step(JSONObject("""{"props": "txt", "set": {"letters": "145"}}"""))
    host.step(JSONObject("""{"wait": 600}"""))
    val (left, middle, right) = thirds(before, inked.first(), inked.last() + 1)
      .zip(thirds(picture(), inked.first(), inked.last() + 1)) { was, now -> was == now }
    // Right to left: "1" stays, "2" has left and "4" arrived, "3" still waits its turn to leave.
    assertEquals(listOf(true, false, true), listOf(left, middle, right))
  }
}

/** The view as the screen shows it: its window drawn, then cut to the view's bounds. */
private fun window(view: android.view.View): Bitmap {
  val decor = view.rootView
  val screen = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888).also { decor.draw(Canvas(it)) }
  val at = IntArray(2).also { view.getLocationInWindow(it) }
  return Bitmap.createBitmap(screen, at[0], at[1], view.width, view.height)
}
