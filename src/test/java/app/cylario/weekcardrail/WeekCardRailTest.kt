/*
 * Robolectric tests that mount WeekCardRailView through Host with JSON steps (mount, wait, tap,
 * unmount) and read back each line Host emits. The three tests cover, in turn, which cards open on
 * screen and which taps send an index, card widths for different counts, and how WeekCardJson
 * parses cards and colours.
 */
package app.cylario.weekcardrail

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import app.cylario.host.Host
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * A 390 dp wide screen at xhdpi (density 2), so the mounted width of 390 fills it and tap
 * positions are in dp.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w390dp-h844dp-xhdpi")
class WeekCardRailTest {
  /**
   * Every line Host hands back, in order; tests pick events by their "event" prefix.
   */
  private val lines = mutableListOf<String>()
  private val host by lazy { Host { lines += it } }

  // Card i carries index 10 + i; today is the fifth; the third card has no door.
  private fun cards(count: Int) = JSONArray((0 until count).map { i ->
    JSONObject("""{"id":"w$i","index":${10 + i},"eyebrow":"D$i","title":"T$i","tone":"done","mark":"check",
      "today":${i == 4},"accessibilityLabel":"card $i","door":${i != 2}}""")
  }).toString()

  /**
   * Each mount uses the same id "week", so a test that mounts more than once unmounts in between.
   */
  private fun mount(count: Int) = host.step(JSONObject().put("mount", "WeekCardRailView").put("id", "week").put("width", 390)
    .put("height", 200).put("props", JSONObject().put("cardsJson", cards(count)).put("rtl", false)))

  @Test
  fun opensOnTodayAndSendsDoorCardIndexesAndHeight() {
    mount(7)
    host.step(JSONObject("""{"wait": 600}"""))
    // Shown: cards 2, 3 and today (4), at 20, 127 and 235 dp.
    host.step(JSONObject("""{"tap": [284, 40]}"""))
    host.step(JSONObject("""{"tap": [177, 40]}"""))
    host.step(JSONObject("""{"tap": [70, 40]}"""))
    val events = lines.filter { it.startsWith("event") }
    assertTrue(events[0].startsWith("event week.onMeasure {\"height\":"))
    // The measure event comes first. Taps at 284 and 177 hit today (index 14) and card 3 (index
    // 13); the tap at 70 hits card 2, whose door is false, so it sends nothing.
    assertEquals(listOf("""event week.onCardPress {"index":14}""", """event week.onCardPress {"index":13}"""), events.drop(1))
  }

  /**
   * Flattens the unmerged semantics tree depth first so every card node is reached.
   */
  private fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }
  /**
   * Returns the first RootForTest found depth first under the view, which is the Compose host.
   */
  private fun View.compose(): RootForTest? =
    this as? RootForTest ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).compose() } }

  @Test
  fun upToThreeCardsShareTheWidthAndMoreLeaveAPeek() {
    val density = host.activity.resources.displayMetrics.density
    // Expected card widths in dp, checked to within 1 dp. With up to three cards they share the
    // width; with 7, each is 99.3 dp, so a fourth card peeks in.
    for ((count, width) in listOf(1 to 350f, 2 to 171f, 3 to 111.3f, 7 to 99.3f)) {
      mount(count)
      val cards = host.root.compose()!!.semanticsOwner.unmergedRootSemanticsNode.all()
        .filter { SemanticsProperties.ContentDescription in it.config }
      assertTrue(cards.size >= minOf(count, 3))
      cards.forEach { assertEquals(width, it.size.width / density, 1f) }
      host.step(JSONObject("""{"unmount": "week"}"""))
    }
  }

  @Test
  fun cardsNeedEveryFieldAndColoursFallBackKeyByKey() {
    val card = JSONArray(cards(1)).getJSONObject(0)
    assertNull(WeekCardJson.cards(JSONArray().put(card).toString()).single().word)
    assertEquals("Fri", WeekCardJson.cards(JSONArray().put(JSONObject(card.toString()).put("word", "Fri")).toString()).single().word)
    // A single card missing "tone" empties the whole list; the card is not just dropped.
    assertEquals(emptyList<WeekCard>(), WeekCardJson.cards(JSONArray().put(card).put(JSONObject(card.toString()).apply { remove("tone") }).toString()))
    assertEquals(emptyList<WeekCard>(), WeekCardJson.cards(JSONArray().put(JSONObject(card.toString()).put("index", "x")).toString()))
    assertEquals(emptyList<WeekCard>(), WeekCardJson.cards("{}"))
    // An 8-digit hex is read as RRGGBBAA. The 3-digit "card" and the invalid "muted" keep their
    // defaults, each on its own.
    val colors = WeekCardJson.colors("""{"brand":"#11223380","card":"#fff","muted":"#12345G"}""")
    assertEquals(WeekCardColors(brand = Color(0x11, 0x22, 0x33, 0x80)), colors)
    assertEquals(WeekCardColors(), WeekCardJson.colors("oops"))
    // The leading space is trimmed, and six digits give an opaque colour.
    assertEquals(Color(0xFF336699), weekHex(" #336699"))
    assertNull(weekHex(""))
  }
}
