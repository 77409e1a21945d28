/*
 * Checks the dial views end to end and the ruler's logic on its own. ValueRulerView,
 * ValueFigureView and ValueLiftView are driven through Host steps, with taps, timed touches and
 * prop changes, and the emitted event lines are compared in order. DialField and RulerState are
 * called directly. RulerState runs on an Unconfined scope with reduceMotion on, so coroutines it
 * starts begin at once on the test thread. Its commits are collected through onCommit.
 */
package app.cylario.valuedial

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import app.cylario.host.Host
import app.cylario.host.texts
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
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
class ValueDialTest {
  private val lines = mutableListOf<String>()
  private fun events() = lines.filter { it.startsWith("event") }
  /**
   * Applies the JSON steps in the order given.
   */
  private fun Host.run(vararg steps: String) = steps.forEach { step(JSONObject(it)) }

  /**
   * An open ruler at 80 kg with step 0.5, nudge 2.5 and bounds 20 to 200.
   */
  private val ruler = """{"mount": "ValueRulerView", "id": "ruler", "props": {"open": true, "value": 80, "committed": 80,
    "step": 0.5, "nudge": 2.5, "minValue": 20, "maxValue": 200, "decimals": 1, "unit": "kg"}}"""

  /** Dark pixels the view draws: the figure's digits. */
  private fun Host.ink(id: String): Int {
    val view = mounted.getValue(id).first
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
    // Opaque, near-black pixels, counted as the figure's digits.
    return pixels.count { Color.alpha(it) > 200 && Color.red(it) < 80 && Color.green(it) < 80 }
  }

  @Test
  fun rulerCommitsStepsHoldsAndDragsThenDismisses() {
    val host = Host { lines += it }
    // Expected commits: the tap at (324, 608) gives 82.5, which is 80 plus the 2.5 nudge. The tap
    // at (66, 608) goes back to 80. The 150 dp drag ends at 89.5. After the props echo 89.5, the
    // 600 ms hold at (324, 608) reaches 102, five nudges higher. A single dismiss event follows.
    host.run(ruler, """{"tap": [324, 608]}""", """{"tap": [66, 608]}""", """{"touch": [[300, 691], [150, 691]], "ms": 300}""",
      """{"props": "ruler", "set": {"value": 89.5, "committed": 89.5}}""", """{"touch": [[324, 608]], "ms": 600}""",
      """{"tap": [195, 300]}""", """{"props": "ruler", "set": {"open": false}}""")
    assertEquals(
      listOf("82.5", "80", "89.5", "102").map { "event ruler.onRulerCommit {\"value\":$it}" } + "event ruler.onRulerDismiss {}",
      events(),
    )
  }

  @Test
  fun everyMajorTickIsLabelledThoughTenthsAddUpJustShortOfIt() {
    val host = Host { lines += it }
    // In floating point, 1.8 and 2 leave a remainder a hair under 0.2 when divided by 0.2.
    host.run("""{"mount": "ValueRulerView", "id": "ruler", "props": {"open": true, "value": 1, "committed": 1, "step": 0.1,
      "nudge": 0.1, "tick": 0.1, "major": 0.2, "minValue": 0, "maxValue": 10, "decimals": 1, "unit": "kg"}}""", """{"wait": 800}""")
    // texts lists the strings the view shows. Whole values appear without a decimal, as "2".
    assertTrue(host.texts("ruler").containsAll(listOf("1.6", "1.8", "2", "2.2")))
  }

  @Test
  fun figureLiftsHidesAndDragsTheRuler() {
    val host = Host { lines += it }
    // The ruler is mounted closed. The figure spans x 95 to 295 and y 80 to 170, so (195, 125) is
    // its centre.
    host.run(ruler.replace("\"open\": true", "\"open\": false"),
      """{"mount": "ValueFigureView", "id": "figure", "x": 95, "y": 80, "width": 200, "height": 90,
        "props": {"value": 72.5, "decimals": 1, "unit": "kg"}}""")
    assertTrue(host.ink("figure") > 500)
    host.run("""{"touch": [[195, 125]], "ms": 400}""", """{"touch": [[195, 125], [95, 125]], "ms": 300}""")
    // The hold and the drag each send onFigureLift, and the 100 dp drag commits 86.5 on the closed
    // ruler.
    assertEquals(
      listOf("event figure.onFigureLift {}", "event figure.onFigureLift {}", "event ruler.onRulerCommit {\"value\":86.5}"),
      events(),
    )
    host.run("""{"props": "figure", "set": {"hidden": true}}""")
    // Hiding removes every digit at once. Showing them again takes the 500 ms wait.
    assertEquals(0, host.ink("figure"))
    host.run("""{"props": "figure", "set": {"hidden": false}}""", """{"wait": 500}""")
    assertTrue(host.ink("figure") > 500)
  }

  @Test
  fun liftViewSendsTheLiftAndTheFlagsAreSet() {
    val host = Host { lines += it }
    host.run("""{"module": "ValueDial", "constant": "hasFigureView"}""", """{"module": "ValueDial", "constant": "hasLiftView"}""",
      """{"mount": "ValueLiftView", "id": "lift", "width": 100, "height": 60}""", """{"tap": [50, 30]}""")
    // Both constants read true, and a tap on the lift view sends onFigureLift under its own id.
    assertEquals(
      listOf("ValueDial.hasFigureView = true", "ValueDial.hasLiftView = true", "event lift.onFigureLift {}"),
      lines.filter { it.startsWith("ValueDial") || it.startsWith("event") },
    )
  }

  @Test
  fun valuesSnapToTheStepInsideTheBounds() {
    // Step 0.5, bounds 20 to 200, one decimal.
    val field = DialField(0.5, 8.0, 20.0, 200.0, 1)
    assertEquals(80.5, field.snap(80.3), 0.0)
    // 80.3 is nearer 80.5 than 80.0. 80.25, exactly between the two, also goes up to 80.5.
    assertEquals(80.5, field.snap(80.25), 0.0)
    assertEquals(20.0, field.snap(3.0), 0.0)
    assertEquals(200.0, field.snap(999.0), 0.0)
    // Below the floor only a quarter of the overshoot counts.
    assertEquals(18.75, field.raw(20.0, -80.0), 0.0)
    // Rounding −0.2 to a whole step must display as "0" with no sign.
    assertEquals("0", DialField.display(DialField(1.0, 8.0, -10.0, 10.0, 0).snap(-0.2), 0, false))

    val state = RulerState(CoroutineScope(Dispatchers.Unconfined)) {}
    state.reduceMotion = true
    state.props = ValueRulerProps(value = 200.0, committed = 200.0, minValue = 20.0, maxValue = 200.0)
    val commits = mutableListOf<Double>()
    state.onCommit = { commits += it }
    // At the top bound spent(1.0) is true, and the stepBy(1.0) after it adds no commit.
    assertTrue(state.spent(1.0))
    state.stepBy(1.0)
    // Under the drag threshold nothing starts; past the top the value stays at the bound.
    state.change(3.0)
    state.end(3.0)
    state.change(-400.0)
    state.end(-400.0)
    state.change(4000.0)
    state.end(4000.0)
    // Of the three drags only one commits, and its value is the floor, 20.
    assertEquals(listOf(20.0), commits)
  }

  @Test
  fun aCommitIsNotRepeatedBeforeJavaScriptEchoesIt() {
    val state = RulerState(CoroutineScope(Dispatchers.Unconfined)) {}
    state.reduceMotion = true
    state.props = ValueRulerProps(value = 80.0, committed = 80.0, minValue = 20.0, maxValue = 200.0)
    val commits = mutableListOf<Double>()
    state.onCommit = { commits += it }
    // Committing the value already committed sends nothing. After stepBy, committing 82.5 sends it
    // once.
    state.commit(80.0)
    state.stepBy(1.0)
    state.commit(82.5)
    // A stale echo keeps the pending value on screen.
    state.props = state.props.copy(committed = 80.0)
    state.echoed()
    assertEquals(82.5, state.shownValue, 0.0)
    // A second commit of 82.5 while it is pending is not sent again. Once props echo 82.5,
    // committing 82.5 again is a no-op.
    state.commit(82.5)
    state.props = state.props.copy(value = 82.5, committed = 82.5)
    state.echoed()
    state.commit(82.5)
    state.settle()
    state.change(-20.0)
    state.settle()
    // The drag between the two settle calls is the only other commit, 84.0.
    assertEquals(listOf(82.5, 84.0), commits)
  }
}
