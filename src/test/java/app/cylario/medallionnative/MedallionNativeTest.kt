package app.cylario.medallionnative

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import app.cylario.host.Host
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import kotlin.math.PI

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w390dp-h844dp-xhdpi")
class MedallionNativeTest {
  private val host by lazy { Host {} }

  /** The coin as drawn: its width across the middle row (px) and whether the teal squares of the field show. */
  private fun look(id: String): Pair<Int, Boolean> {
    val view = host.mounted.getValue(id).first
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
    val width = (0 until bitmap.width).count { Color.alpha(bitmap.getPixel(it, bitmap.height / 2)) > 0 }
    val teal = (0 until bitmap.width).any { x ->
      (0 until bitmap.height step 4).any { y -> bitmap.getPixel(x, y).let { Color.green(it) > 100 && Color.red(it) < 60 } }
    }
    return width to teal
  }

  private fun shows(id: String) {
    while (look(id).first == 0) Thread.sleep(20).also { host.idle(0) }
  }

  private fun step(json: String) = host.step(JSONObject(json))

  @Test
  fun coinSpinsInSettlesFaceOnTurnsWithADragAndSkipsTheSpinWithReduceMotion() {
    step("""{"mount": "MedallionCoinView", "id": "coin", "x": 45, "y": 60, "width": 300, "height": 300, "props": {
      "fieldTexture": "file://host/scripts/images/medallion-field.png", "frontMask": "file://host/scripts/images/medallion-mask.png"}}""")
    // The art loads off the main thread; the spin starts as the coin first shows
    shows("coin")
    step("""{"wait": 250}""")
    val (spinning) = look("coin")
    step("""{"wait": 1600}""")
    val (face, teal) = look("coin")
    assertTrue("$spinning < $face", spinning < face * 0.6)
    assertTrue(teal)
    host.touch(listOf(240f to 420f, 400f to 460f), 200)
    assertTrue(look("coin").first < face * 0.95)
    step("""{"wait": 4000}""")
    assertEquals(face.toDouble(), look("coin").first.toDouble(), 4.0)

    step("""{"mount": "MedallionCoinView", "id": "still", "x": 45, "y": 420, "width": 300, "height": 300, "props": {"reduceMotion": true}}""")
    shows("still")
    step("""{"wait": 250}""")
    assertEquals(face.toDouble(), look("still").first.toDouble(), 4.0)
  }

  @Test
  fun aFaceTurnedFromTheLightKeepsItsReliefOpaque() {
    // A blue relief cap (with no walls) over the whole face of a red coin, turned so the face is lit below full.
    val cap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
    val wall = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
    val art = MedallionArt(MedallionColors(Color.RED, Color.DKGRAY, Color.GRAY, Color.BLUE, Color.BLUE), null, cap, cap, wall, wall)
    val bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)
    CoinPainter().draw(Canvas(bitmap), 300f, 300f, MedallionPose(0.9f, 0f, false), art)
    val centre = bitmap.getPixel(150, 150)
    assertTrue(Integer.toHexString(centre), Color.red(centre) < 20 && Color.blue(centre) > 100)
  }

  private fun MedallionMotion.settle(): MedallionPose = (0 until 3000).fold(step(0.0)) { _, _ -> step(0.0) }

  private fun MedallionMotion.dragBy(vararg dxs: Float) {
    grab()
    dxs.forEach { drag(it, 0f, 1.0) }  // slow moves: the release settles at once
    release()
  }

  @Test
  fun yawSettlesOnTheNearestHalfTurnOrFullTurnAfterALongDragAndTheIntroEndsOnTwoTurns() {
    val motion = MedallionMotion()
    motion.enter(0.0)
    assertTrue(motion.step(0.5).animating)
    assertEquals(MedallionPose((4 * PI).toFloat(), 0f, false), motion.step(1.6))

    // 3.84 rad after a short drag settles on a half turn, after a long one (travel 5.76) on a full turn
    motion.rest()
    motion.dragBy(*FloatArray(32) { 10f })
    assertEquals(PI, motion.settle().yaw.toDouble(), 1e-3)
    motion.rest()
    motion.dragBy(*FloatArray(40) { 10f } + FloatArray(8) { -10f })
    assertEquals(2 * PI, motion.settle().yaw.toDouble(), 1e-3)

    // A flick coasts on and still comes to rest on a half turn; pitch levels out
    motion.rest()
    motion.grab()
    motion.drag(50f, 40f, 0.016)
    motion.release()
    val coasting = motion.step(0.0)
    assertTrue(coasting.yaw > 0.6f && !coasting.animating)
    val rest = motion.settle()
    assertEquals(0.0, (rest.yaw / PI - Math.round(rest.yaw / PI)), 1e-3)
    assertTrue(rest.yaw > PI)
    assertEquals(0f, rest.pitch, 1e-4f)
    assertFalse(rest.animating)
  }
}
