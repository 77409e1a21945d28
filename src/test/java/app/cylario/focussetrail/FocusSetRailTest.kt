/*
 * Checks the set rail two ways: as a mounted FocusSetRailView, and through the pure sizing,
 * stretch and fill functions of FocusSetRailGeometry. In the mounted test a collapsed rail reports
 * only its expansion, and an expanded rail reports presses on reachable sets only. The geometry
 * test traces worked numbers for fitting, stretch weights, segment width and fill alpha.
 */
package app.cylario.focussetrail

import androidx.compose.ui.graphics.Color
import app.cylario.host.Host
import org.json.JSONArray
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
class FocusSetRailTest {
  /**
   * label and accessibility label both take the id. current and stretch start false.
   */
  private fun item(id: String, round: Int, lane: String = "working", done: Boolean = false, reachable: Boolean = true) =
    FocusSetRailItem(id, round, lane, id, id, done, false, reachable, false)

  @Test
  fun collapsedRailExpandsAndExpandedRailSendsReachableSets() {
    val lines = mutableListOf<String>()
    val host = Host { lines += it }
    // w is the prep item in round 0, and s1 to s4 are working rounds 0 to 3. w and s1 are done, s2
    // is current and the stretch, and only indices up to 3, through s3, are reachable.
    val items = JSONArray(listOf("w" to "prep", "s1" to "working", "s2" to "working", "s3" to "working", "s4" to "working").mapIndexed { i, (id, lane) ->
      mapOf("id" to id, "round" to if (lane == "prep") 0 else i - 1, "lane" to lane, "label" to id, "accessibilityLabel" to id,
        "done" to (i < 2), "current" to (i == 2), "reachable" to (i <= 3), "stretch" to (i == 2))
    }).toString()
    host.step(JSONObject(mapOf("mount" to "FocusSetRailView", "id" to "rail", "x" to 20, "y" to 100, "width" to 350, "height" to 44,
      "props" to mapOf("itemsJson" to items, "previousStretchId" to "s1", "brand" to "#15803d"))))
    // While collapsed, this tap only asks to expand.
    host.step(JSONObject("""{"tap": [298, 122]}"""))
    host.step(JSONObject("""{"props": "rail", "set": {"expanded": true}}"""))
    host.step(JSONObject("""{"wait": 800}"""))
    host.step(JSONObject("""{"tap": [298, 122]}"""))
    // The two taps on the open rail give a single press, for s3. s4 is not reachable and sends
    // nothing.
    host.step(JSONObject("""{"tap": [348, 122]}"""))
    assertEquals(listOf("event rail.onExpand {}", """event rail.onSetPress {"id":"s3"}"""), lines.filter { it.startsWith("event") })
  }

  @Test
  fun railGeometryFitsStretchesAndFills() {
    val geometry = FocusSetRailGeometry
    // 3 prep and 4 working cells of base 10 with gaps 2 and 6 need 96, so 48 fits at half size.
    assertEquals(0.5f, geometry.fitScale(48f, 10f, 3, 4, 2f, 6f))
    assertEquals(1f, geometry.fitScale(500f, 10f, 3, 4, 2f, 6f))
    // With no cells there is nothing to shrink, so the scale stays 1.
    assertEquals(1f, geometry.fitScale(48f, 10f, 0, 0, 2f, 6f))
    // Position 2.25 with one prep round: working round 1 is boundary 2, round 2 boundary 3.
    val weights = listOf(item("w", 0, "prep"), item("a", 0), item("b", 1), item("c", 2)).map { geometry.stretchWeight(it, 2.25, null, 1) }
    assertEquals(listOf(0f, 0f, 0.75f, 0.25f), weights)
    // With a position of -1 and stretch id "b", b takes the full weight and c none.
    assertEquals(listOf(1f, 0f), listOf("b", "c").map { geometry.stretchWeight(item(it, 0), -1.0, "b", 1) })
    // stretchAt clamps the position to the first and last entries: -3 gives 0 and 9 gives 2.
    assertEquals(listOf(1.5, 0.0, 2.0), listOf(1.5, -3.0, 9.0).map { geometry.stretchAt(listOf(0.0, 1.0, 2.0), it) })
    // 4 cells of 10 with 3 gaps of 2 leave 100 - 46 = 54; weight 0.5 adds half of it.
    assertEquals(37f, geometry.segmentWidth(0.5f, 10f, 100f, 4, 0, 4, 2f, 6f))
    assertEquals(10f, geometry.segmentWidth(0f, 10f, 100f, 4, 0, 4, 2f, 6f))
    // The alphas are rounded to two decimals before they are compared.
    assertEquals(listOf(0.5f, 0.65f, 1f), listOf(
      geometry.closedFill(item("d", 0, done = true), Color.Black, 0f, 0.0).alpha,
      geometry.closedFill(item("p", 0, "prep"), Color.Black, 0.5f, 0.0).alpha,
      geometry.closedFill(item("x", 0).copy(current = true), Color.Black, 0f, -1.0).alpha,
    ).map { Math.round(it * 100) / 100f })
  }
}
