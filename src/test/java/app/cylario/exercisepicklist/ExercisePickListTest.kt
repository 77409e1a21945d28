/*
 * Drives the exercise pick list view through Host with seven items in two sections, a trail and an
 * empty-state block, and checks both the events sent to JavaScript and the drawn pixels. Pixel
 * checks render the mounted view into a bitmap and treat a clearly green point as a chosen row.
 * The last two tests call PickJson, PickGlyphs and FocusBlurhash directly and check that bad input
 * gives an empty result, null or default colours.
 */
package app.cylario.exercisepicklist

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import app.cylario.focuscarousel.FocusBlurhash
import app.cylario.host.Host
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import androidx.compose.ui.graphics.Color as ComposeColor

/**
 * Native graphics mode makes drawing produce real pixels, and xhdpi gives 2 px per dp, which pixel
 * relies on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w390dp-h844dp-xhdpi")
class ExercisePickListTest {
  /**
   * JUnit makes a new instance for each test, so each test starts with its own empty line list.
   */
  private val lines = mutableListOf<String>()
  private fun Host.run(vararg steps: String) = steps.forEach { step(JSONObject(it)) }

  private val hash = "LEHV6nWB2yk8pyo0adR*.7kCMdnj"
  /**
   * Item 2 gets an image whose file cannot load, so only its blurhash is drawn.
   */
  private val items = JSONArray((1..7).map { id ->
    JSONObject(mapOf("id" to id, "name" to "Move $id", "sub" to "Barbell")).apply {
      if (id == 2) put("image", JSONObject(mapOf("uri" to "file://nowhere.png", "blurhash" to hash)))
    }
  })
  /**
   * Legs holds rows 1 to 3 and is starred; chest holds rows 4 to 7 plus one placeholder.
   */
  private val sections = JSONArray(listOf(
    mapOf("key" to "legs", "title" to "Legs", "star" to true, "count" to 3, "rows" to (1..3).map { mapOf("id" to it) }),
    mapOf("key" to "chest", "title" to "Chest", "count" to 4, "rows" to (4..7).map { mapOf("id" to it) }, "placeholders" to 1),
  ))
  private val trail = JSONObject(mapOf("title" to "Recent", "rows" to listOf(mapOf("id" to "t1", "name" to "Yesterday", "sub" to "5"))))
  private val empty = JSONObject(mapOf("title" to "No matches", "body" to "Try another name.", "clear" to "Clear search"))

  /**
   * Item 4 starts selected and item 2 locked; control picks the "multi" or "radio" mode.
   */
  private fun Host.mount(control: String) = step(JSONObject(mapOf("mount" to "ExercisePickListView", "id" to "list", "props" to mapOf(
    "itemsJson" to items.toString(), "sectionsJson" to sections.toString(), "trailJson" to trail.toString(),
    "emptyJson" to empty.toString(), "selectedIds" to listOf(4), "lockedIds" to listOf(2), "control" to control,
  ))))

  /** The list's pixel at a point in dp. */
  private fun Host.pixel(x: Int, y: Int): Int {
    val view = mounted.getValue("list").first
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    // Doubling the dp point gives the bitmap pixel at xhdpi, so (348, 143) reads pixel (696, 286).
    return bitmap.getPixel(x * 2, y * 2)
  }

  /**
   * Green means the green channel beats red by more than 30 and blue by more than 10.
   */
  private fun Host.green(x: Int, y: Int) = pixel(x, y).let { Color.green(it) > Color.red(it) + 30 && Color.green(it) > Color.blue(it) + 10 }

  @Test
  fun rowsToggleOpenSearchAndTrailReportToJavaScript() {
    val host = Host { lines += it }
    host.mount("multi")
    assertFalse(host.green(348, 143))
    host.run("""{"tap": [357, 143]}""", """{"wait": 300}""")
    // The row flips without waiting for JavaScript to select it.
    assertTrue(host.green(348, 143))
    // The blurhash stands in for the photo that does not load.
    assertNotEquals(host.pixel(30, 220), host.pixel(30, 523))
    // The expected events show no event for the tap on the locked row at y 220 or the tap while
    // busy, and raising clearNonce reports an empty query before the next tap toggles item 5.
    host.run("""{"tap": [357, 220]}""", """{"tap": [151, 299]}""", """{"tap": [151, 412]}""", """{"tap": [161, 28]}""", """{"key": "S"}""",
      """{"props": "list", "set": {"busy": true}}""", """{"tap": [357, 602]}""",
      """{"props": "list", "set": {"busy": false, "clearNonce": 1}}""", """{"tap": [357, 602]}""",
      """{"props": "list", "set": {"sectionsJson": "[]"}}""", """{"tap": [161, 28]}""", """{"key": "X"}""", """{"tap": [195, 176]}""")
    assertEquals(
      listOf("onToggle {\"id\":1}", "onOpenMovement {\"id\":3}", "onTrailPress {\"id\":\"t1\"}", "onQueryChange {\"query\":\"s\"}",
        "onQueryChange {\"query\":\"\"}", "onToggle {\"id\":5}", "onQueryChange {\"query\":\"x\"}", "onQueryChange {\"query\":\"\"}")
        .map { "event list.$it" },
      lines.filter { it.startsWith("event") },
    )
  }

  @Test
  fun aRadioTapOutranksTheOldPickUntilItArrivesAndALockStaysChosen() {
    val host = Host { lines += it }
    host.mount("radio")
    // Rows at 220, 523 and 602 are items 2, 4 and 5: the locked and the selected rows are green.
    assertEquals(listOf(true, true, false), listOf(host.green(357, 220), host.green(357, 523), host.green(357, 602)))
    // In radio mode the tap moves the pick from 4 to 5 before JavaScript confirms it, and the lock
    // stays chosen.
    host.run("""{"tap": [357, 602]}""", """{"wait": 500}""")
    assertEquals(listOf(true, false, true), listOf(host.green(357, 220), host.green(357, 523), host.green(357, 602)))
    // Once 5 arrives as a prop, setting 4 again moves the pick back; only the tap itself sent an
    // event.
    host.run("""{"props": "list", "set": {"selectedIds": [5]}}""", """{"props": "list", "set": {"selectedIds": [4]}}""", """{"wait": 500}""")
    assertEquals(listOf(true, true, false), listOf(host.green(357, 220), host.green(357, 523), host.green(357, 602)))
    assertEquals(listOf("event list.onToggle {\"id\":5}"), lines.filter { it.startsWith("event") })
  }

  @Test
  fun badJsonGivesEmptyDefaultOrNothingWhole() {
    assertTrue(PickJson.items("not json").isEmpty())
    // One item without an id empties the whole list.
    assertTrue(PickJson.items("""[{"id":1},{"name":"no id"}]""").isEmpty())
    assertTrue(PickJson.sections("""[{"key":"a","rows":[{"id":1,"highlight":[2]}]}]""").isEmpty())
    // A null count stays null and missing rows read as empty.
    val (section) = PickJson.sections("""[{"key":"a","count":null}]""")
    assertEquals(listOf<PickRow>(), section.rows)
    assertNull(section.count)
    assertNull(PickJson.trail("""{"rows":[]}"""))
    assertNull(PickJson.trail("""{"title":"t","rows":[{"name":"no id"}]}"""))
    assertNull(PickJson.empty("{}"))
    // The alpha byte comes last in the hex, so 80 becomes the high byte of the colour.
    assertEquals(ComposeColor(0x80112233.toInt()), PickJson.colors("""{"brand":"#11223380"}""").brand)
    assertEquals(PickColors().muted, PickJson.colors("""{"muted":"zz"}""").muted)
    assertEquals(PickColors(), PickJson.colors("not json"))
    // Truncated JSON, or one entry that is not a list, yields no shape even for a valid entry.
    assertNull(PickGlyphs("""{"a": [1""").shape("a"))
    assertNull(PickGlyphs("""{"a": ["M0 0h10v10z"], "b": "not a list"}""").shape("a"))
  }

  @Test
  fun blurhashDecodesToASmallOpaqueGradientAndRejectsBadHashes() {
    val image = FocusBlurhash.image(hash)!!
    // A decoded hash gives a 32 by 32 opaque bitmap whose corners differ.
    assertEquals(32 to 32, image.width to image.height)
    assertEquals(255, Color.alpha(image.getPixel(5, 5)))
    assertNotEquals(image.getPixel(0, 0), image.getPixel(31, 31))
    // A second decode of the same hash returns the same bitmap instance.
    assertSame(image, FocusBlurhash.image(hash))
    // An empty hash, a shortened one or one with a bad character gives null.
    assertNull(FocusBlurhash.image(""))
    assertNull(FocusBlurhash.image(hash.dropLast(1)))
    assertNull(FocusBlurhash.image(hash.dropLast(1) + "\""))
  }
}
