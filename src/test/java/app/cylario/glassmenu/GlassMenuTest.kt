/*
 * Checks the glass menu views through the host's JSON steps, and checks the menu, cluster and
 * theme parsers directly. Each view is mounted at dp coordinates, then tap, touch and wait steps
 * act on it. events() drains the printed event lines. An open popup shows up as an extra window in
 * WindowManagerGlobal, and a count of one is what the tests expect once no popup is open. Tap
 * points depend on the layout of the menu strings in the companion object.
 */
package app.cylario.glassmenu

import android.view.WindowManagerGlobal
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
import kotlin.math.abs

// Native graphics: the host draws every window each frame, so popup menus show and take picks
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w390dp-h844dp-xhdpi")
class GlassMenuTest {
  private val lines = mutableListOf<String>()
  /**
   * Built on first use inside a running test, and shared by every step of that test.
   */
  private val host by lazy { Host { lines += it } }

  /**
   * Sends one mount step; position and size are in dp, and props go in as a nested JSON object.
   */
  private fun mount(view: String, id: String, x: Int, y: Int, w: Int, h: Int, props: Map<String, Any>) =
    host.step(JSONObject(mapOf("mount" to view, "id" to id, "x" to x, "y" to y, "width" to w, "height" to h, "props" to props)))

  /**
   * Runs the steps in order; a wait between taps lets a popup open or close before the next tap
   * lands.
   */
  private fun run(vararg steps: String) = steps.forEach { host.step(JSONObject(it)) }

  /** The events printed since the last call. */
  private fun events() = lines.filter { it.startsWith("event ") }.map { it.removePrefix("event ") }.also { lines.clear() }

  @Test
  fun buttonSendsPressWithoutAMenuAndOpensItsMenuAndSubmenuOtherwise() {
    // This button's menuJson does not parse, so a tap on it prints a press action instead of
    // opening a menu.
    mount("GlassMenuButtonView", "plain", 20, 40, 44, 44, mapOf("systemImage" to "ellipsis", "menuJson" to "not json"))
    mount("GlassMenuButtonView", "button", 100, 40, 44, 44, mapOf("systemImage" to "ellipsis", "diameter" to 44, "menuJson" to MENU))
    // Each tap lands on the centre of a button: 20 + 44 / 2 = 42 and 100 + 22 = 122 across, and 40
    // + 22 = 62 down.
    run("""{"tap": [42, 62]}""", """{"tap": [122, 62]}""", """{"wait": 200}""")
    // Only the second tap opens a popup, which adds one window to the host's own.
    assertEquals(2, WindowManagerGlobal.getInstance().windowViews.size)
    // More drills in (back row, "Sort" header); the disabled "By date" does nothing, "By name" is picked
    run("""{"tap": [140, 212]}""", """{"tap": [140, 239]}""", """{"tap": [140, 192]}""", """{"wait": 300}""")
    // The pick reports the id of the row inside the submenu's section; the submenu itself has no
    // id.
    assertEquals(listOf("""plain.onMenuAction {"id":"press"}""", """button.onMenuAction {"id":"sort.name"}"""), events())
    // A pick closes the whole popup, submenu included.
    assertEquals(1, WindowManagerGlobal.getInstance().windowViews.size)
  }

  @Test
  fun clusterSlicesFireOnFingerDownOnTapOrThroughTheirMenu() {
    // Right to left: add (immediate), more (menu), trash
    mount("GlassControlClusterView", "cluster", 20, 40, 120, 34, mapOf("itemsJson" to ITEMS))
    // A finger that slides off still fired the immediate slice when it went down; trash needs a tap
    run("""{"touch": [[123, 57], [123, 300]], "ms": 200}""", """{"touch": [[47, 57], [47, 300]], "ms": 200}""")
    // The cluster spans x 20 to 140 in three 40 dp slices, laid out right to left. So x 123 is
    // add, x 85 is more and x 47 is trash. After the menu opens, the tap at (97, 100) picks Reps,
    // the first row of TWO.
    run("""{"tap": [47, 57]}""", """{"tap": [85, 57]}""", """{"wait": 300}""", """{"tap": [97, 100]}""")
    // add comes from the touch that slid off, trash from the tap and reps from the menu; opening
    // more prints nothing by itself.
    assertEquals(
      listOf("add", "trash", "reps").map { """cluster.onClusterAction {"id":"$it"}""" },
      events(),
    )
  }

  @Test
  fun fieldReportsPressAndReleaseAndItsPick() {
    // The field spans x 20 to 220 and y 40 to 72, with TWO as its menu.
    mount("GlassMenuFieldView", "field", 20, 40, 200, 32, mapOf("label" to "Count", "menuJson" to TWO))
    // A 150 ms hold in the middle prints pressed true then false and opens the menu; the tap below
    // then picks Time.
    run("""{"touch": [[120, 56]], "ms": 150}""", """{"wait": 300}""", """{"tap": [54, 152]}""")
    assertEquals(
      listOf("""onPressChange {"pressed":true}""", """onPressChange {"pressed":false}""", """onMenuAction {"id":"time"}""")
        .map { "field.$it" },
      events(),
    )
  }

  @Test
  fun stepperStepsDownUpAndPicksFromItsLabelUntilDisabled() {
    mount("GlassStepButtonView", "stepper", 20, 40, 220, 40, mapOf("label" to "Sets 3", "menuJson" to TWO))
    // Across x 20 to 240, x 40 is the left end, which steps down, and x 220 is the right end,
    // which steps up. x 130 is the label, which opens the menu, and the tap at (91, 112) then
    // picks Reps.
    run("""{"tap": [40, 60]}""", """{"tap": [220, 60]}""", """{"tap": [130, 60]}""", """{"wait": 300}""", """{"tap": [91, 112]}""")
    assertEquals(listOf("onStepDown {}", "onStepUp {}", """onMenuAction {"id":"reps"}""").map { "stepper.$it" }, events())
    // After disabled is set through a props step, the same taps print nothing and leave no popup
    // open.
    run("""{"props": "stepper", "set": {"disabled": true}}""", """{"tap": [40, 60]}""", """{"tap": [220, 60]}""", """{"tap": [130, 60]}""", """{"wait": 300}""")
    assertEquals(emptyList<String>(), events())
    assertEquals(1, WindowManagerGlobal.getInstance().windowViews.size)
  }

  @Test
  fun contextMenuOpensAtTheLongPressPointAndClosesOnPickAndDetach() {
    mount("GlassContextMenuView", "context", 20, 450, 300, 120, mapOf("menuJson" to TWO))
    // A plain tap does not open the context menu; the 800 ms hold below does.
    run("""{"tap": [100, 500]}""", """{"wait": 800}""")
    assertEquals(1, WindowManagerGlobal.getInstance().windowViews.size)
    run("""{"touch": [[100, 500]], "ms": 800}""", """{"wait": 300}""")
    // The screen position, in pixels, of the newest window, which is the popup.
    val at = IntArray(2).also { WindowManagerGlobal.getInstance().windowViews.last().getLocationOnScreen(it) }
    // At xhdpi a dp is two pixels, so a press at (100, 500) dp should put the popup's corner near
    // (200, 1000) px, within 8 px.
    assertTrue(at.toList().toString(), abs(at[0] - 200) < 8 && abs(at[1] - 1000) < 8)  // (100, 500) dp
    run("""{"tap": [132, 580]}""", """{"wait": 300}""")
    assertEquals(listOf("""context.onMenuAction {"id":"time"}"""), events())
    assertEquals(1, WindowManagerGlobal.getInstance().windowViews.size)
    // The view is unmounted right after a long press, and the asserts below expect no popup window
    // and no events.
    run("""{"touch": [[200, 520]], "ms": 800}""", """{"unmount": "context"}""", """{"wait": 300}""")
    assertEquals(1, WindowManagerGlobal.getInstance().windowViews.size)
    assertEquals(emptyList<String>(), events())
  }

  @Test
  fun menuTreeDecodesKindsWithDefaultsAndOneBadNodeDropsTheWholeTree() {
    // parse returns the top-level nodes; destructuring takes the first three.
    val (action, toggle, sub) = GlassMenuTree.parse(
      """[{"kind":"action","id":"a","title":"A","systemImage":"","selected":true,"destructive":true,"disabled":true},
          {"kind":"toggle","id":"t","systemImage":null},
          {"kind":"submenu","title":"S","children":[{"kind":"section","children":[{"kind":"action","id":"x"}]}]}]""",
    )!!
    // An empty systemImage decodes to null, the same as a missing one.
    assertEquals(MenuNode.Action("a", "A", null, false, selected = true, destructive = true, disabled = true), action)
    // A toggle node decodes to an Action; missing title, image and flags take the defaults "",
    // null and false.
    assertEquals(MenuNode.Action("t", "", null, false, false, false, false), toggle)
    assertEquals(
      MenuNode.Submenu("S", null, listOf(MenuNode.Section("", listOf(MenuNode.Action("x", "", null, false, false, false, false))))),
      sub,
    )
    // A child without a kind, children under an action, or a top level that is not an array each
    // make parse return null for the whole tree.
    assertNull(GlassMenuTree.parse("""[{"kind":"submenu","children":[{"title":"no kind"}]}]"""))
    assertNull(GlassMenuTree.parse("""[{"kind":"action","children":[{"id":"under an action"}]}]"""))
    assertNull(GlassMenuTree.parse("""{"kind":"action"}"""))

    // Every missing cluster key gets a default, 17.0 among them, and a single item without an id
    // voids the whole list.
    val (item) = GlassMenuTree.parseCluster("""[{"id":"i","tint":null}]""")!!
    assertEquals(ClusterItem("i", "", 17.0, "", emptyList(), null, false), item)
    assertNull(GlassMenuTree.parseCluster("""[{"id":"i"},{"systemImage":"plus"}]"""))
  }

  @Test
  fun themeKeepsDefaultsForMissingKeysMarksBadColoursAndFallsBackWhole() {
    // 0xFFFFC0CB is the colour parse puts in place of a value that is present but cannot be read.
    val pink = Color(0xFFFFC0CB)
    // fg parses without its hash, while a three-digit value and non-hex digits both come out pink;
    // keys left out keep their defaults, as ink shows.
    val theme = GlassTheme.parse("""{"card":"#102030","fg":"336699","border":"#fff","muted":"#zzzzzz"}""")
    assertEquals(GlassTheme(card = Color(0xFF102030), fg = Color(0xFF336699), border = pink, muted = pink), theme)
    assertEquals(Color(0xFF09090B), theme.ink)
    // A null value counts as bad, not as missing; a top level that is not an object gives the
    // default theme.
    assertEquals(GlassTheme(popover = pink), GlassTheme.parse("""{"popover":null}"""))
    assertEquals(GlassTheme(), GlassTheme.parse("""["#102030"]"""))
  }

  /**
   * MENU nests a submenu with two sections, one titled Sort that holds a disabled row. TWO is a
   * two-action menu used by several tests and also inside ITEMS.
   */
  private companion object {
    val MENU = """[{"kind":"action","id":"edit","title":"Edit","systemImage":"plus","selected":true},
      {"kind":"action","id":"delete","title":"Delete","systemImage":"trash","destructive":true},
      {"kind":"submenu","title":"More","systemImage":"ellipsis","children":[
        {"kind":"section","title":"Sort","children":[{"kind":"action","id":"sort.name","title":"By name","selected":true},
          {"kind":"action","id":"sort.date","title":"By date","disabled":true}]},
        {"kind":"section","title":"","children":[{"kind":"action","id":"share","title":"Share"}]}]}]"""
    val TWO = """[{"kind":"action","id":"reps","title":"Reps"},{"kind":"action","id":"time","title":"Time","selected":true}]"""
    val ITEMS = """[{"id":"add","systemImage":"plus","immediate":true},{"id":"more","systemImage":"ellipsis","menu":$TWO},
      {"id":"trash","systemImage":"trash"}]"""
  }
}
