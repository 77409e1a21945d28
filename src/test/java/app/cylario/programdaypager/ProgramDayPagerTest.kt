/*
 * Checks the program day pager and the exercise list through the host, and checks their JSON and
 * colour decoding directly. One lazily built Host collects lines, events() drains the event lines,
 * and mount and set act on a single view with id v. draw forces a frame by asking for a screenshot
 * before events are read. The days fixture gives three pages: rows with door true and false, a
 * superset caption and an empty day.
 */
package app.cylario.programdaypager

import androidx.compose.ui.graphics.Color
import app.cylario.host.Host
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w390dp-h844dp-xhdpi")
class ProgramDayPagerTest {
  private val lines = mutableListOf<String>()
  private val host by lazy { Host { lines += it } }
  /**
   * Returns the event lines printed so far and clears every line, event or not.
   */
  private fun events() = lines.filter { it.startsWith("event") }.also { lines.clear() }
  private fun step(json: String) = host.step(JSONObject(json))
  private fun mount(view: String, props: JSONObject) =
    host.step(JSONObject().put("mount", view).put("id", "v").put("props", props).put("width", 390).put("height", 640))
  private fun set(props: JSONObject) = host.step(JSONObject().put("props", "v").put("set", props))
  // The host's window is laid out again when it is drawn, as the screen does every frame.
  private fun draw() = step("""{"screenshot": "target/test-host/programdaypager.png"}""")

  /**
   * Builds one row object; extra is spliced in before the closing brace, so it must start with a
   * comma.
   */
  private fun row(id: String, door: Boolean, extra: String = "") =
    """{"id":"$id","position":"1","name":"$id","figure":"3 × 8","accessibilityLabel":"$id","door":$door$extra}"""
  // The hero names no drawable: its box stands, and no decode on a background thread outlives the test.
  private val days = """[
    {"id":"d1","title":"Push","hero":{"uri":"no-such-picture"},
     "blocks":[{"id":"b1","rows":[${row("bench", true)},${row("dips", false)}]}]},
    {"id":"d2","title":"Pull","blocks":[{"id":"b2","caption":"Superset","rows":[${row("row", true)},${row("curl", true)}]}]},
    {"id":"d3","title":"Rest","emptyNote":"Nothing planned","blocks":[]}]"""

  @Test
  fun pagerFollowsSelectionReportsSettledDaysTallestPageAndDoorRows() {
    // A constant lookup prints one line, which is taken off the front so later events() calls see
    // only what follows.
    step("""{"module": "ProgramDayPager", "constant": "hasExerciseList"}""")
    assertEquals("ProgramDayPager.hasExerciseList = true", lines.removeAt(0))
    mount("ProgramDayPagerView", JSONObject().put("pagesJson", days).put("selectedId", "d2").put("rtl", false))
    // Mounting reports only onMeasure; each name is cut out between "v." and the first space.
    assertEquals(listOf("onMeasure"), events().map { it.substringAfter("v.").substringBefore(" ") })
    // A leftward drag of 240 dp from d2 settles on d3 and reports its id.
    step("""{"touch": [[300, 200], [60, 200]], "ms": 300}""")
    step("""{"wait": 600}""")
    assertEquals(listOf("""event v.onPageChange {"id":"d3"}"""), events())
    // Following the calendar back to the first day is not echoed.
    set(JSONObject().put("selectedId", "d1"))
    step("""{"wait": 600}""")
    // Of the two taps on the d1 page only one press is reported: bench, a door row. dips has door
    // false.
    step("""{"tap": [200, 237]}""")
    step("""{"tap": [200, 312]}""")
    assertEquals(listOf("""event v.onExercisePress {"dayId":"d1","exerciseId":"bench"}"""), events())
    set(JSONObject().put("pagesJson", """[{"title":"no id"}]"""))
    draw()
    assertEquals(emptyList<String>(), events())
  }

  @Test
  fun exerciseListReportsDoorRowsAndNewHeightsButNotAnEmptyList() {
    val bike = """{"id":"a","rows":[${row("bike", false)}]}"""
    mount("ProgramExerciseListView", JSONObject().put("rtl", false)
      .put("blocksJson", """[$bike,{"id":"b","caption":"Superset","rows":[${row("squat", true)},${row("lunge", true)}]}]"""))
    // Mounting reports exactly one onMeasure line, kept here to compare heights.
    val first = events().single()
    // Of the two taps only lunge, a door row, is reported.
    step("""{"tap": [200, 180]}""")
    step("""{"tap": [200, 40]}""")
    assertEquals(listOf("""event v.onExercisePress {"exerciseId":"lunge"}"""), events())
    // A shorter list, then nothing at all (height 0).
    set(JSONObject().put("blocksJson", "[$bike]"))
    draw()
    // The shorter list is measured again and reported once.
    val shorter = events().single()
    set(JSONObject().put("blocksJson", "not json"))
    draw()
    assertEquals(emptyList<String>(), events())
    val height = { line: String -> JSONObject(line.substringAfter("onMeasure ")).getDouble("height") }
    // The shorter list must measure lower than the first by more than 1.
    assertTrue(height(shorter) > 0 && height(shorter) < height(first) - 1)
  }

  @Test
  fun jsonFailsWholeOnAMissingIdOrHeroUriAndKeepsAbsentTextNull() {
    // A hero that is not an object reads as no hero rather than failing the page. Absent texts
    // stay null, a missing title is "" and door defaults to false.
    val ok = DayJson.pages("""[{"id":"d","hero":"not an object","eyebrow":null,"blocks":[{"id":"b","rows":[{"id":"r","muscles":"Back"}]}]}]""")
    val page = ok.single()
    assertNull(page.hero)
    assertNull(page.eyebrow)
    assertNull(page.emptyNote)
    assertEquals("", page.title)
    val row = page.blocks.single().rows.single()
    assertEquals("Back", row.muscles)
    assertNull(row.rampUp)
    assertEquals(false, row.door)
    assertEquals(DayImage("file://x.png"), DayJson.pages("""[{"id":"d","hero":{"uri":"file://x.png"}}]""").single().hero)
    // One page without an id, a hero object without a uri, or a top level that is not an array
    // each give no pages at all.
    assertEquals(emptyList<DayPage>(), DayJson.pages("""[{"id":"d"},{"title":"no id"}]"""))
    assertEquals(emptyList<DayPage>(), DayJson.pages("""[{"id":"d","hero":{}}]"""))
    assertEquals(emptyList<DayPage>(), DayJson.pages("""{"id":"d"}"""))
    // blocks keeps a block with no rows, or with rows that are not an array, but one row without
    // an id empties the list.
    assertEquals(listOf("x", "y"), DayJson.blocks("""[{"id":"x","caption":"S"},{"id":"y","rows":"no"}]""").map { it.id })
    assertEquals(emptyList<DayBlock>(), DayJson.blocks("""[{"id":"x","rows":[{"name":"no id"}]}]"""))
  }

  @Test
  fun coloursReadSixAndEightDigitsAndFallBack() {
    val fallback = Color.Magenta
    // Six digits get full alpha, while eight digits take alpha from the last pair, so 33669980
    // gives 0x80336699; spaces around the value and the hash are optional.
    assertEquals(Color(0xFF336699), dayColor("#336699", fallback))
    assertEquals(Color(0x80336699), dayColor(" 33669980 ", fallback))
    // Five digits, a non-hex digit or empty text all give the fallback.
    assertEquals(fallback, dayColor("#12345", fallback))
    assertEquals(fallback, dayColor("#33669g", fallback))
    assertEquals(fallback, dayColor("", fallback))
    // A bad muted keeps its default without failing the other colours, and input that is not JSON
    // gives all defaults.
    val colors = DayJson.colors("""{"brand":"#112233","muted":"nope"}""")
    assertEquals(DayColors(brand = Color(0xFF112233)), colors)
    assertEquals(DayColors(), DayJson.colors("not json"))
  }
}
