/*
 * Checks the launch showreel in four ways. The first is the ShowreelView overlay that
 * content-change steps attach to the activity's decor view. The second is the module's claim,
 * finish, dismiss and switch calls. The third is the five-piece deck kept in SharedPreferences.
 * The fourth is the timing, easing and outline helpers it is built from. Timing checks move
 * Robolectric's main-looper clock with host.idle and measure against SystemClock.uptimeMillis. The
 * overlay is held process-wide, so release dismisses it after every test and waits out its exit.
 */
package app.cylario.ranshowreel

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.PathMeasure
import android.os.Looper
import android.os.SystemClock
import android.view.ViewGroup
import app.cylario.host.Host
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w390dp-h844dp-mdpi")
class RanShowreelTest {
  /**
   * Every line the Host emits, in order. Tests read the last one for a call's reply.
   */
  private val lines = mutableListOf<String>()
  /**
   * Built on first use. JUnit makes a new test instance per test, so each test gets its own Host
   * and its own lines.
   */
  private val host by lazy { Host { lines += it } }
  /**
   * The preferences where the tests look up RanShowreelLastPiece and RanShowreelEnabled.
   */
  private val prefs by lazy { host.activity.getSharedPreferences("RanShowreel", Context.MODE_PRIVATE) }

  private fun step(json: String) = host.step(JSONObject(json))
  /**
   * Only ShowreelView children attached directly to the decor view count as overlays.
   */
  private fun overlays() = (host.activity.window.decorView as ViewGroup).let { decor ->
    (0 until decor.childCount).map { decor.getChildAt(it) }.filterIsInstance<ShowreelView>()
  }

  // The overlay lives in a singleton that outlasts a test: leave it released.
  @After
  fun release() {
    ShowreelOverlay.dismiss()
    // 500 ms is enough here for a dismissed overlay to leave, as the first test shows after an
    // instance exception.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
  }

  @Test
  fun launchPresentsAPieceFromTheDeckAndAnInstanceExceptionClosesIt() {
    step("""{"contentChanged": true}""")
    // A second launch while one is showing must not add a second overlay.
    step("""{"contentChanged": true}""")
    assertEquals(1, overlays().size)
    host.idle(900)
    // A piece is drawn at 1 s, not a blank.
    val view = overlays().single()
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
    // More than 50 distinct colours means a drawing, not a flat fill.
    assertTrue(pixels.toSet().size > 50)
    step("""{"instanceException": "boom"}""")
    host.idle(400)
    // The overlay is still attached 400 ms after the exception and is gone by 500 ms.
    assertEquals(1, overlays().size)
    host.idle(100)
    assertEquals(0, overlays().size)
    // Five launches over a fresh deck: five different pieces.
    val shown = mutableListOf(prefs.getInt("RanShowreelLastPiece", -1))
    // The first launch's piece is already stored. Four more launches, each closed by an exception
    // and 500 ms of idling, make five records that together must cover 0 through 4.
    repeat(4) {
      step("""{"contentChanged": true}""")
      shown += prefs.getInt("RanShowreelLastPiece", -1)
      step("""{"instanceException": "boom"}""")
      host.idle(500)
    }
    assertEquals(setOf(0, 1, 2, 3, 4), shown.toSet())
  }

  @Test
  fun claimFinishDismissAndTheSwitch() {
    step("""{"module": "RanShowreel", "constant": "scoreMs"}""")
    step("""{"module": "RanShowreel", "constant": "exitMs"}""")
    step("""{"contentChanged": true}""")
    // start is taken 48 ms before the current uptime and is the reference for the score and exit
    // timings below.
    val start = SystemClock.uptimeMillis() - 48
    host.idle(700)
    step("""{"module": "RanShowreel", "call": "claim"}""")
    val claimed = JSONObject(lines.last().substringAfter("-> "))
    // elapsedMs from claim is the 700 ms idle plus the 48 ms offset, about 748, within 60 of 750.
    assertEquals(750.0, claimed.getDouble("elapsedMs"), 60.0)
    assertFalse(claimed.getBoolean("still"))
    // finish waits out the rest of the 2 s score, then the overlay leaves 470 ms later.
    step("""{"module": "RanShowreel", "call": "finish"}""")
    assertEquals("RanShowreel.finish pending", lines.last())
    // Idling to 20 ms before start + 2000 leaves finish unresolved; 40 ms more, at start + 2020,
    // resolves it.
    host.idle(start + 1980 - SystemClock.uptimeMillis())
    assertFalse(lines.contains("RanShowreel.finish resolved later null"))
    host.idle(40)
    assertTrue(lines.contains("RanShowreel.finish resolved later null"))
    // The overlay is attached at start + 2450 and gone by start + 2490, so it leaves in between,
    // around start + 2470.
    host.idle(start + 2000 + 450 - SystemClock.uptimeMillis())
    assertEquals(1, overlays().size)
    host.idle(40)
    assertEquals(0, overlays().size)
    // With nothing on screen finish resolves at once, and claim presents a fresh showreel.
    step("""{"module": "RanShowreel", "call": "finish"}""")
    step("""{"module": "RanShowreel", "call": "claim"}""")
    assertEquals(1, overlays().size)
    step("""{"module": "RanShowreel", "call": "dismiss"}""")
    host.idle(500)
    assertEquals(0, overlays().size)
    // The switch is stored, and a launch with it off shows nothing.
    step("""{"module": "RanShowreel", "call": "setEnabled", "args": [false]}""")
    step("""{"contentChanged": true}""")
    assertEquals(0, overlays().size)
    assertFalse(prefs.getBoolean("RanShowreelEnabled", true))
    // The filter keeps constant replies (they contain "=") and immediate null replies. The first
    // finish logged "pending" and "resolved later null", so only the second finish appears here.
    assertEquals(
      listOf(
        "RanShowreel.scoreMs = 2000.0", "RanShowreel.exitMs = 420.0", "RanShowreel.finish -> null",
        "RanShowreel.dismiss -> null", "RanShowreel.setEnabled -> null",
      ),
      lines.filter { it.contains("=") || it.contains("-> null") },
    )
  }

  @Test
  fun theDeckDealsEveryPieceOnceAndANewDeckNeverRepeatsTheLast() {
    // A separate preferences file, so this deck starts empty.
    val prefs = host.activity.getSharedPreferences("deck", Context.MODE_PRIVATE)
    // From an empty store, the first five draws deal every piece once.
    assertEquals(setOf(0, 1, 2, 3, 4), List(5) { ShowreelPieces.next(prefs) }.toSet())
    repeat(200) {
      val last = prefs.getInt("RanShowreelLastPiece", -1)
      // Each later deck of five is a full permutation, and its first card differs from the
      // previous deck's last piece.
      val deck = List(5) { ShowreelPieces.next(prefs) }
      assertNotEquals(last, deck[0])
      assertEquals(5, deck.toSet().size)
    }
    // Entries that don't parse or are out of range are dropped.
    prefs.edit().putString("RanShowreelDeck", "3,x,9").commit()
    assertEquals(3, ShowreelPieces.next(prefs))
    assertEquals("", prefs.getString("RanShowreelDeck", null))
    assertNotEquals(3, ShowreelPieces.next(prefs))
  }

  @Test
  fun theClockRestsAfterTheStoryboardAndTimesTheExit() {
    // Runs pending main-looper work before the uptime is read.
    host.idle(0)
    // Each pair is (still, rest time). The clock must not be resting 20 ms before that time and
    // must be resting 12 ms after it.
    for ((still, restMs) in listOf(false to 2050L, true to 350L)) {
      val now = SystemClock.uptimeMillis()
      val clock = ShowreelClock(now, still) { ShowreelSettingPiece(it) }
      host.idle(restMs - 20)
      assertFalse(clock.resting)
      host.idle(32)
      assertTrue(clock.resting)
      // At 500 ms the first component is 0.5 for a moving clock and 2.0 for a still one. The
      // second stays 0 while no exit has started.
      assertEquals(if (still) 2.0 else 0.5, clock.sample(now + 500).first, 1e-9)
      assertEquals(0.0, clock.sample(now + 500).second, 1e-9)
      clock.exitStartMs = now + 1000
      // Once exitStartMs is set, the second component is 0.5 at 210 ms into the exit and 1.0 at
      // 1000 ms.
      assertEquals(0.5, clock.sample(now + 1210).second, 1e-9)
      assertEquals(1.0, clock.sample(now + 2000).second, 1e-9)
    }
  }

  @Test
  fun easingEndsAndProgressClamp() {
    // progress maps its first argument into [0.2, 0.6] and clamps: (0.4 − 0.2) / (0.6 − 0.2) =
    // 0.5, while −1 gives 0 and 3 gives 1.
    assertEquals(0.0, progress(-1.0, 0.2, 0.6), 0.0)
    assertEquals(0.5, progress(0.4, 0.2, 0.6), 1e-12)
    assertEquals(1.0, progress(3.0, 0.2, 0.6), 0.0)
    // Every curve must clamp outside [0, 1], must not decrease across 19 interior samples, and
    // must invert to within 1e-4 at 0.1, 0.5 and 0.9.
    for (curve in listOf(Ease.out, Ease.`in`, Ease.inOut, Ease.fall, Ease.snap, Ease.push, Ease.fade)) {
      assertEquals(0.0, curve(-0.5), 0.0)
      assertEquals(1.0, curve(1.5), 0.0)
      val ys = (1..19).map { curve(it / 20.0) }
      assertEquals(ys.sorted(), ys)
      for (x in listOf(0.1, 0.5, 0.9)) assertEquals(x, curve.inverse(curve(x)), 1e-4)
    }
    // cubic-bezier(0.65, 0, 0.35, 1) is symmetric about its middle.
    assertEquals(0.5, Ease.inOut(0.5), 1e-6)
    // Ease.out already passes 0.5 at a fifth of the way.
    assertTrue(Ease.out(0.2) > 0.5)
    // Worked value: 1 + e^−2.5 · 0.5 · √0.5 ≈ 1 + 0.0821 · 0.5 · 0.7071 ≈ 1.0290. From 1.2 on,
    // spring is exactly 1.
    assertEquals(1 + kotlin.math.exp(-2.5) * 0.5 * kotlin.math.sqrt(0.5), Ease.spring(0.5), 1e-9)
    assertEquals(1.0, Ease.spring(1.2), 0.0)
    assertEquals(0.0, Ease.wobble(1.0), 0.0)
    // wobble is exactly 0 at 1.0, and at 0.125 it is e^−0.5 · 0.875 ≈ 0.531.
    assertEquals(kotlin.math.exp(-0.5) * 0.875, Ease.wobble(0.125), 1e-9)
  }

  @Test
  fun outlinesResampleEvenlyFromTheAnchorInOneWinding() {
    // A 10 x 10 square drawn both ways, anchored near its top-right corner.
    val square = listOf(Pt(0.0, 0.0), Pt(10.0, 0.0), Pt(10.0, 10.0), Pt(0.0, 10.0))
    // The square's perimeter is 40. Four samples fall every 10 units, on the corners; eight fall
    // every 5 units, so the second is (5, 0).
    assertEquals(listOf(Pt(0.0, 0.0), Pt(10.0, 0.0), Pt(10.0, 10.0), Pt(0.0, 10.0)), Outline.resample(square, 4))
    assertEquals(Pt(5.0, 0.0), Outline.resample(square, 8)[1])
    for (points in listOf(square, square.reversed())) {
      // Whichever way the square is drawn, the outline starts at the corner nearest the anchor,
      // (10, 0). Its signed area is positive, about 100, and its 40 points are 1 unit apart around
      // the 40-long perimeter.
      val outline = Outline.of(polylinePath(points), Pt(11.0, -1.0), count = 40)
      assertEquals(40, outline.points.size)
      assertTrue(outline.points[0].distance(Pt(10.0, 0.0)) < 0.3)
      assertTrue(Outline.signedArea(outline.points) > 99.0)
      for (i in outline.points.indices) {
        assertEquals(1.0, outline.points[i].distance(outline.points[(i + 1) % 40]), 0.05)
      }
    }
    // A trim takes its fraction of all the contours' length together: 150 of two 100-long lines.
    val trimmed = PathMeasure(Path().apply { m(0.0, 0.0); l(100.0, 0.0); m(0.0, 10.0); l(100.0, 10.0) }.trimmed(0.75), false)
    var length = 0f
    // PathMeasure reports one contour at a time, so the length is summed over all of them. 150 is
    // the whole first line plus half of the second.
    do length += trimmed.length while (trimmed.nextContour())
    assertEquals(150f, length, 0.5f)
    val a = Outline(square)
    val b = a.offset(2.0, 4.0)
    // morph clamps its fraction: outside [0, 1] it returns the very same outline. At 0.5 the first
    // point lies halfway from (0, 0) to (2, 4).
    assertTrue(a.morph(b, -1.0) === a && a.morph(b, 2.0) === b)
    assertEquals(Pt(1.0, 2.0), a.morph(b, 0.5).points[0])
  }
}
