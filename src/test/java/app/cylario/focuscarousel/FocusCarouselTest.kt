/*
 * Drives the focus carousel views through the Host test harness under Robolectric, with native
 * graphics on a 390 by 844 dp xhdpi screen. Each mounted test places a view by name with JSON
 * props, feeds it scripted taps, swipes and waits, and then checks one of three things: the event
 * lines the host prints, the state of the FocusPagerChannel objects, or pixels drawn into a
 * bitmap. The channel objects are read after the steps, so their asserted values depend on every
 * earlier step in the same test, and travel resets the exercise channel before it mounts. The last
 * tests call the card, travel, words and theme decoders and the window anchor directly, with no
 * view.
 */
package app.cylario.focuscarousel

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.toArgb
import app.cylario.focussetrail.FocusPagerChannel
import app.cylario.host.Host
import app.cylario.nutritionheropager.ArtCache
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w390dp-h844dp-xhdpi")
class FocusCarouselTest {
  /**
   * Every line the host prints lands here. Assertions on events see only lines starting with
   * "event", so constant replies and other output are ignored.
   */
  private val lines = mutableListOf<String>()
  private val events get() = lines.filter { it.startsWith("event") }
  /**
   * Each step string is parsed and handed to the host in order, so the taps and waits of one call
   * happen one after another.
   */
  private fun Host.run(vararg steps: String) = steps.forEach { step(JSONObject(it)) }
  /**
   * Always full width at x 0: 390 matches the screen qualifier, so tap x values map straight onto
   * the view.
   */
  private fun Host.mount(view: String, id: String, y: Int, height: Int, props: Map<String, Any>) =
    step(JSONObject(mapOf("mount" to view, "id" to id, "x" to 0, "y" to y, "width" to 390, "height" to height, "props" to props)))
  /**
   * Sends a props update to a view that is already mounted, carrying only the keys given.
   */
  private fun Host.set(id: String, props: Map<String, Any>) = step(JSONObject(mapOf("props" to id, "set" to props)))
  /**
   * A right-to-left drag from x 340 to 40 at y 200 over 300 ms. On the cards pager it moves from
   * the first card to the second, which is why page reads 1.0 afterwards.
   */
  private val swipe = """{"touch": [[340, 200], [200, 200], [40, 200]], "ms": 300}"""

  /**
   * Type sizes and shelf bands shared by the ambient and travel views. Keys that are left out fall
   * back key by key, as themeFallsBackKeyByKeyOrWhole shows.
   */
  private val theme = JSONObject(mapOf(
    "type" to mapOf("title" to listOf(34, 40), "focus-pair-figure" to listOf(20, 24)),
    "shelf" to mapOf("paddingX" to 20, "titleHeight" to 70, "headHeight" to 64, "titleGap" to 8, "headGap" to 8, "slotHeight" to 230),
  )).toString()

  // No art on the cards, so no picture is decoded on a background thread.
  private val cards = JSONArray(listOf(
    mapOf("id" to "c1", "station" to 1, "kind" to "single", "name" to "Squat", "door" to true, "howTo" to "How", "openHint" to "Open"),
    mapOf("id" to "c2", "station" to 2, "kind" to "pair", "name" to "Pair", "door" to false, "howTo" to "How", "openHint" to "Open",
      "lit" to 0, "active" to true, "showHalfHint" to "Show", "panes" to listOf(
        mapOf("name" to "Row", "letter" to "A", "door" to true), mapOf("name" to "Press", "letter" to "B", "door" to false))),
    mapOf("id" to "c3", "station" to 3, "kind" to "single", "name" to "Plank", "door" to false, "howTo" to "How", "openHint" to ""),
  )).toString()

  /**
   * Draws the mounted view into a new bitmap of the view's own pixel size. At xhdpi one dp is two
   * pixels, so pixel (40, 80) is (20, 40) dp.
   */
  private fun Host.bitmap(id: String): Bitmap {
    val view = mounted.getValue(id).first
    return Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
  }

  /**
   * The centre tap opens the first card's how-to. The swipe then reports drag begin, shown and
   * settle for index 1, and it leaves the exercise channel on page 1, neither following nor
   * touching. After that, taps on the pair card name member 1 and the how-to of station 2.
   */
  @Test
  fun cardsPagerReportsSwipesAndTapsAndMovesTheExerciseChannel() {
    val host = Host { lines += it }
    host.mount("FocusCardsView", "cards", 0, 420, mapOf("cardsJson" to cards, "activeId" to "c1"))
    // The 800 ms wait lets the settle finish before the channel is read.
    host.run("""{"tap": [195, 200]}""", swipe, """{"wait": 800}""")
    val exercise = FocusPagerChannel.exercise
    // page is a Double, so the expected value is 1.0 and not 1.
    assertEquals(listOf(1.0, "exercises", false, false), listOf(exercise.page, exercise.scope, exercise.follow, exercise.touching))
    // c2 is the card the swipe already showed, so this props change adds no event, and the 600 ms
    // wait lets it apply before the taps.
    host.set("cards", mapOf("activeId" to "c2"))
    host.run("""{"wait": 600}""", """{"tap": [320, 200]}""", """{"tap": [140, 200]}""")
    assertEquals(listOf(
      """event cards.onCardHowTo {"station":1}""", "event cards.onPagerDragBegin {}", """event cards.onPagerShown {"index":1}""",
      """event cards.onPagerSettle {"index":1}""", """event cards.onCardMember {"station":2,"member":1}""",
      """event cards.onCardHowTo {"station":2}""",
    ), events)
  }

  /**
   * A 40 dp drag is too short to change pages, so it reports only the drag start and the channel
   * stays on page 0. A move ordered through activeId reaches page 2 with follow cleared and still
   * sends no event.
   */
  @Test
  fun aDragBackToTheActiveCardAndMovesFromJavaScriptSendNothingWhileTheChannelFollows() {
    val host = Host { lines += it }
    host.mount("FocusCardsView", "cards", 0, 420, mapOf("cardsJson" to cards, "activeId" to "c1"))
    host.run("""{"touch": [[200, 200], [160, 200]], "ms": 300}""", """{"wait": 800}""")
    assertEquals(listOf("event cards.onPagerDragBegin {}"), events)
    assertEquals(0.0, FocusPagerChannel.exercise.page, 0.0)
    host.set("cards", mapOf("activeId" to "c3"))
    host.run("""{"wait": 800}""")
    assertEquals(listOf(2.0, false), listOf(FocusPagerChannel.exercise.page, FocusPagerChannel.exercise.follow))
    // Still just the drag-begin event: the jump to c3 sent nothing.
    assertEquals(1, events.size)
    // The channel writes only moves beyond 0.0005, and a settle under a finger keeps follow raised.
    val set = FocusPagerChannel.set
    set.move(2.0, "a")
    // This move differs from 2.0 by 0.0004, under the threshold, so page stays 2.0 while scope
    // still changes to "b".
    set.move(2.0004, "b")
    assertEquals(listOf(2.0, "b"), listOf(set.page, set.scope))
    // began marks a finger as down. settled while it is down leaves follow set, and only after
    // released does settled clear both follow and touching.
    set.began()
    set.settled()
    assertTrue(set.follow)
    set.released()
    set.settled()
    assertEquals(listOf(false, false), listOf(set.follow, set.touching))
  }

  @Test
  fun ambientArtFollowsTheCardsPager() {
    val host = Host { lines += it }
    // Decoded here, before the views look for them, so the views find them in the cache.
    val art = listOf("focus-card-1", "focus-pane-b").map { "file://host/scripts/images/$it.png" }
    // The test stops here if either picture fails to load from the host's scripts folder.
    art.forEach { assertTrue(ArtCache.load(host.activity, it) != null) }
    // The ambient view sits below the cards, at y 424, and its grounds use the same ids as the
    // cards, c1 and c2. That shared id is how the picture can follow the pager.
    host.mount("FocusAmbientView", "ambient", 424, 420, mapOf("activeId" to "c1", "shelfTop" to 150, "themeJson" to theme,
      "groundsJson" to JSONArray(listOf(mapOf("id" to "c1", "art" to mapOf("uri" to art[0])), mapOf("id" to "c2", "art" to mapOf("uri" to art[1])))).toString()))
    host.mount("FocusCardsView", "cards", 0, 420, mapOf("cardsJson" to cards, "activeId" to "c1"))
    // At (20, 40) dp the first picture is orange (more green than blue), the second magenta.
    val orange = { host.bitmap("ambient").getPixel(40, 80).let { Color.green(it) > Color.blue(it) } }
    // Before the swipe the c1 ground is shown. After the swipe and the wait the pixel no longer
    // reads as orange, although the ambient view itself got no new props.
    assertTrue(orange())
    host.run(swipe, """{"wait": 800}""")
    assertFalse(orange())
  }

  /**
   * Replacing a card's art must run the blurred-then-sharp reveal again. The test proves this by
   * comparing a frame taken just after the second picture loads with one taken 1500 ms later.
   */
  @Test
  fun aCardGivenANewPictureRevealsItToo() {
    val host = Host { lines += it }
    // Two striped pictures no test has loaded, so each is decoded as the card first shows it; large
    // enough that decoding takes longer than the card's effects take to start.
    val uris = listOf(Color.RED, Color.BLUE).map { ink ->
      val stripes = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888)
      // Each band is 100 px wide: an even x / 100 takes the ink colour and an odd one white, so a
      // row of 1000 has five ink bands and five white ones.
      val row = IntArray(1000) { x -> if (x / 100 % 2 == 0) ink else Color.WHITE }
      for (y in 0 until 1000) stripes.setPixels(row, 0, 1000, 0, y, 1000, 1)
      val file = File.createTempFile("art", ".png").apply { outputStream().use { stripes.compress(Bitmap.CompressFormat.PNG, 100, it) } }
      "file://${file.path}"
    }
    fun card(uri: String) = JSONArray(listOf(mapOf("id" to "c1", "station" to 1, "kind" to "single", "name" to "Squat",
      "door" to false, "howTo" to "How", "openHint" to "", "art" to mapOf("uri" to uri)))).toString()
    // Polls the cache every 10 ms, advancing the host by zero ms between polls. One more
    // zero-length idle runs after the picture appears, before the test goes on.
    fun loaded(uri: String) {
      while (ArtCache.get(uri) == null) Thread.sleep(10).also { host.idle(0) }
      host.idle(0)
    }
    host.mount("FocusCardsView", "cards", 0, 420, mapOf("cardsJson" to card(uris[0]), "activeId" to "c1"))
    loaded(uris[0])
    // 1500 ms lets the first reveal run out before the picture is swapped.
    host.idle(1500)
    // The same card, now with the second picture: it too comes in blurred, then sharpens.
    host.set("cards", mapOf("cardsJson" to card(uris[1])))
    loaded(uris[1])
    // Captured right as the second picture arrives. If the reveal did not restart, this frame
    // would match the one drawn 1500 ms later.
    val revealing = host.bitmap("cards")
    host.idle(1500)
    assertFalse(revealing.sameAs(host.bitmap("cards")))
  }

  /**
   * An editable slot field with no decimals in kg. value may be JSONObject.NULL, which makes the
   * load unset.
   */
  private fun field(name: String, value: Any) = mapOf("field" to name, "value" to value, "decimals" to 0, "unit" to "kg",
    "unset" to "-", "label" to name, "hint" to "Edit", "dimmed" to false, "editing" to false)
  /**
   * flies decides what tapping this figure reports: its text bounds when true, zeros when false
   * (see fieldOpenCarriesTheSourceGeometryInDp).
   */
  private fun figure(flies: Boolean) = mapOf("field" to "load", "text" to "40", "unit" to "kg", "label" to "40 kg", "open" to false, "flies" to flies)
  private fun row(name: String, lit: Boolean, flies: Boolean) = mapOf("letter" to name.take(1), "name" to name, "banked" to false,
    "lit" to lit, "dimmed" to false, "markLabel" to "Log", "nameLabel" to name, "figures" to listOf(figure(flies), figure(flies)))
  private val rest = mapOf("phase" to "paused", "leftMs" to 30000, "target" to 60, "resting" to "Resting", "paused" to "Paused",
    "finished" to "Done", "pauseHint" to "Pause", "resumeHint" to "Resume", "upNextLabel" to "Next", "upNext" to "Set 3")
  /**
   * Three working sets, s1 to s3, in rounds 0 to 2. s1 is both the current set and the stretch.
   */
  private val railItems = JSONArray((1..3).map { mapOf("id" to "s$it", "round" to it - 1, "lane" to "working", "label" to "$it",
    "accessibilityLabel" to "Set $it", "done" to false, "current" to (it == 1), "reachable" to true, "stretch" to (it == 1)) }).toString()
  /**
   * p1 carries one set of each slot kind, values, pair and rest, in that order, and the travel
   * tests swipe through them. p2 has no sets and an empty rail.
   */
  private fun pages(load: Any, flies: Boolean) = JSONArray(listOf(
    mapOf("id" to "p1", "station" to 1, "title" to "Squat", "own" to true, "count" to "3 sets",
      "rail" to mapOf("itemsJson" to railItems, "previousStretchId" to "s1", "pageRounds" to listOf(0, 1, 2), "openLabel" to "Open"),
      "sets" to listOf(
        mapOf("id" to "s1", "count" to "1 of 3", "slot" to mapOf("kind" to "values", "load" to field("load", load), "reps" to field("reps", 5), "live" to true)),
        mapOf("id" to "s2", "count" to "2 of 3", "slot" to mapOf("kind" to "pair", "rows" to listOf(row("Row", true, flies), row("Press", false, flies)), "live" to true)),
        mapOf("id" to "s3", "count" to "3 of 3", "slot" to mapOf("kind" to "rest", "rest" to rest, "live" to true)))),
    mapOf("id" to "p2", "station" to 2, "title" to "Bench", "own" to false, "count" to "4 sets",
      "rail" to mapOf("itemsJson" to "[]", "previousStretchId" to "", "pageRounds" to listOf<Int>(), "openLabel" to "Open")),
  )).toString()
  // The cards pager, not mounted here, would hold the exercise channel on the first page.
  private fun Host.travel(load: Any = 100, flies: Boolean = true) = FocusPagerChannel.exercise.move(0.0, "exercises").also { mount("FocusTravelView", "travel", 0, 500, mapOf(
    "pagesJson" to pages(load, flies), "activeId" to "p1", "setActiveId" to "s1", "setScope" to "p1", "themeJson" to theme)) }
  /**
   * Swipes right to left at height y, lets it settle, then makes id the active set and waits 600
   * ms. Each call moves one set to the right.
   */
  private fun Host.toSet(id: String, y: Int) {
    run("""{"touch": [[330, $y], [200, $y], [60, $y]], "ms": 300}""", """{"wait": 800}""")
    set("travel", mapOf("setActiveId" to id))
    run("""{"wait": 600}""")
  }

  /**
   * Walks the travel view across all three slot kinds and the rail, asserting the full event list
   * in order at the end.
   */
  @Test
  fun travelSlotsPagerAndRailReportToJavaScript() {
    val host = Host { lines += it }
    host.travel()
    // The first tap opens the s1 load field and the second expands the rail, matching the first
    // two events.
    host.run("""{"tap": [108, 245]}""", """{"tap": [250, 102]}""")
    host.toSet("s2", 300)
    // Moving to s2 drives the set channel to page 1 in the page's scope, p1.
    assertEquals(listOf(1.0, "p1"), listOf(FocusPagerChannel.set.page, FocusPagerChannel.set.scope))
    // On the pair slot the first tap logs member 0 and the second lights member 1.
    host.run("""{"tap": [48, 213]}""", """{"tap": [120, 284]}""")
    host.toSet("s3", 330)
    // On the rest slot, a centre tap toggles the rest.
    host.run("""{"tap": [195, 231]}""")
    // Opening the rail through props. The next taps pick s3 on the open rail and then dismiss it.
    host.set("travel", mapOf("railOpen" to true))
    // The page keeps the caller's direction: left to right here, so the set at 222 dp is s3.
    host.run("""{"wait": 800}""", """{"tap": [222, 102]}""", """{"tap": [195, 450]}""")
    assertEquals(listOf(
      """event travel.onFieldOpen {"field":"load","member":-1,"x":23,"y":209.5,"width":172,"height":71,"size":0}""",
      "event travel.onRailExpand {}", "event travel.onPagerDragBegin {}", """event travel.onPagerShown {"index":1}""",
      """event travel.onPagerSettle {"index":1}""", """event travel.onPairLog {"member":0}""", """event travel.onPairLight {"member":1}""",
      "event travel.onPagerDragBegin {}", """event travel.onPagerShown {"index":2}""", """event travel.onPagerSettle {"index":2}""",
      "event travel.onRestToggle {}", """event travel.onRailSet {"id":"s3"}""", "event travel.onRailDismiss {}",
    ), events)
  }

  @Test
  fun fieldOpenCarriesTheSourceGeometryInDp() {
    val host = Host { lines += it }
    // An unset load opens with no geometry; a flying pair figure sends its text's bounds; one that
    // does not fly sends zeros.
    host.travel(load = JSONObject.NULL, flies = true)
    // With load unset, this tap yields the all-zero geometry asserted in opens[0].
    host.run("""{"tap": [108, 245]}""")
    host.toSet("s2", 300)
    // Taps the reps figure of the first pair row, where the figures fly.
    host.run("""{"tap": [327, 213]}""")
    // Unmounts so that travel can mount a fresh view with the same id. travel resets the exercise
    // channel again.
    host.step(JSONObject(mapOf("unmount" to "travel")))
    host.travel(flies = false)
    host.toSet("s2", 300)
    host.run("""{"tap": [327, 213]}""")
    val opens = events.filter { "onFieldOpen" in it }.map { it.substringAfter("onFieldOpen ") }
    assertEquals(3, opens.size)
    assertEquals("""{"field":"load","member":-1,"x":0,"y":0,"width":0,"height":0,"size":0}""", opens[0])
    val flying = JSONObject(opens[1])
    // member 0 is the first row; size is read back as a Double.
    assertEquals(listOf(0, 23.0), listOf(flying.getInt("member"), flying.getDouble("size")))
    // The reps figure's text sits inside the first row (182.5 to 244.5 dp), centred about x 327.
    assertTrue(flying.getDouble("y") > 182.5 && flying.getDouble("y") + flying.getDouble("height") < 244.5)
    assertTrue(flying.getDouble("width") in 10.0..60.0)
    // x plus half the width is the figure's centre, which must lie within 5 dp of the tapped 327.
    assertEquals(327.0, flying.getDouble("x") + flying.getDouble("width") / 2, 5.0)
    assertEquals("""{"field":"load","member":0,"x":0,"y":0,"width":0,"height":0,"size":0}""", opens[2])
    // The anchor's window pixels become dp.
    val anchor = FocusWindowAnchor().apply { bounds = Rect(275f, 55f, 550f, 110f) }
    assertEquals(FocusFieldOpen("reps", 1, 100f, 20f, 100f, 20f, 56f), anchor.openAt("reps", 1, 2.75f, 56f))
  }

  /** Dark pixels of the words row in its middle half and in its outer eighths. */
  private fun Host.ink(): Pair<Int, Int> {
    val bitmap = bitmap("words")
    var middle = 0
    var outer = 0
    for (x in 0 until bitmap.width) for (y in 0 until bitmap.height) {
      // Counts pixels that are mostly opaque and low in red. The middle half [w/4, 3w/4) and the
      // outer eighths never overlap, so a pixel adds to at most one count.
      if (Color.alpha(bitmap.getPixel(x, y)) > 128 && Color.red(bitmap.getPixel(x, y)) < 100) {
        if (x in bitmap.width / 4 until 3 * bitmap.width / 4) middle++
        if (x < bitmap.width / 8 || x >= 7 * bitmap.width / 8) outer++
      }
    }
    return middle to outer
  }

  /**
   * The word for face open is centred, with no ink in the outer eighths. 60 ms after the switch to
   * banked, ink reaches the edges and the middle holds less, because the words slide. Once the
   * slide ends, the new word is centred again.
   */
  @Test
  fun wordsSlideBetweenFaces() {
    val host = Host { lines += it }
    // Only face changes between calls. layers holds the word for each face.
    val model = { face: String -> JSONObject(mapOf("pill" to "primary", "faces" to mapOf<String, Any>(), "layers" to mapOf("open" to "Log set",
      "banked" to "Logged", "rest" to "Skip"), "face" to face, "index" to 0, "exerciseIndex" to 0, "station" to 1, "live" to "Log set",
      "neighbours" to listOf<Any>(), "setScope" to "p1", "minScale" to 1.0)).toString() }
    // A dark ground, so the primary word (drawn in the ground colour) shows on the window.
    host.mount("FocusWordsView", "words", 100, 80, mapOf("modelJson" to model("open"), "themeJson" to """{"bg": "#18181b"}"""))
    val open = host.ink()
    assertTrue(open.first > 0 && open.second == 0)
    host.set("words", mapOf("modelJson" to model("banked")))
    host.run("""{"wait": 60}""")
    val moving = host.ink()
    assertTrue(moving.second > 0 && moving.first < open.first)
    host.run("""{"wait": 900}""")
    val banked = host.ink()
    assertTrue(banked.first > 0 && banked.second == 0)
  }

  @Test
  fun presenceConstantsAreTrue() {
    val host = Host { lines += it }
    // Each constant request makes the host print a line of the form Module.name = value.
    listOf("hasCards", "hasTravel", "hasWords").forEach { host.step(JSONObject(mapOf("module" to "FocusCarousel", "constant" to it))) }
    assertEquals(listOf("FocusCarousel.hasCards = true", "FocusCarousel.hasTravel = true", "FocusCarousel.hasWords = true"),
      lines.filter { it.startsWith("FocusCarousel.") })
  }

  @Test
  fun jsonDecodersDropTheWholePayloadOnOneBadEntry() {
    // Single cards decode to an empty pane list. The pair card's panes keep name, letter and door,
    // with null in the second field.
    val card = FocusCardJson.cards(cards)
    assertEquals(listOf(emptyList(), listOf(FocusPaneModel("Row", null, "A", true), FocusPaneModel("Press", null, "B", false)), emptyList()),
      card.map { it.panes })
    assertNull(card[0].chip)
    // A card with required keys missing empties the whole list, not just that entry.
    assertEquals(emptyList<FocusCardModel>(), FocusCardJson.cards("""[{"id":"x","station":1}]"""))
    // uri and thumbnailUri fill the first and last fields of FocusArt, and the middle one stays
    // null.
    assertEquals(listOf(FocusGroundModel("a", FocusArt("u", null, "t"))),
      FocusCardJson.grounds("""[{"id":"a","art":{"uri":"u","thumbnailUri":"t"}}]"""))
    // One non-number in the matrix drops every value.
    assertEquals(emptyList<Double>(), FocusCardJson.matrix("""[1, "x"]"""))
    val page = FocusTravelJson.pages(pages(JSONObject.NULL, true))
    // An unset load decodes to a null value, while reps keeps 5.0.
    assertEquals(listOf(null, 5.0), page[0].sets[0].slot.let { listOf(it.load?.value, it.reps?.value) })
    assertEquals(listOf(null, null, listOf(0.0, 1.0, 2.0)), listOf(page[0].sets[0].slot.rows, page[1].slot, page[0].rail.pageRounds))
    // "live" given as 1 instead of a boolean rejects every page, and so does an object where an
    // array is expected.
    assertEquals(emptyList<FocusTravelModel>(), FocusTravelJson.pages(pages(100, true).replace("\"live\":true", "\"live\":1")))
    assertEquals(emptyList<FocusTravelModel>(), FocusTravelJson.pages("{}"))
    val words = FocusWordsModel.decode("""{"pill":"x","faces":{"open":[0,1]},"layers":{"open":"Go"},"face":"rest","index":2,
      "exerciseIndex":1,"station":4,"live":"Go","neighbours":[{"index":1,"word":"Next"}],"setScope":"p","minScale":0.8}""")
    // face "rest" decodes to FocusFace.Rest. worn returns the faces entry, and word returns "" for
    // a face with no layer.
    assertEquals(listOf(FocusFace.Rest, listOf(0.0, 1.0), "", listOf(FocusWordsNeighbour(1, "Next"))),
      listOf(words.face, words.worn(FocusFace.Open), words.word(FocusFace.Banked), words.neighbours))
    // With most keys missing, the decoder returns the default model.
    assertEquals(FocusWordsModel(), FocusWordsModel.decode("""{"pill":"x"}"""))
  }

  @Test
  fun themeFallsBackKeyByKeyOrWhole() {
    val theme = FocusTheme.decode("""{"brand":"#336699","fg":"red","fontScale":1.3,"textCap":1.2,"type":{"xs":[12,14,16]},"shelf":{"paddingX":20}}""")
    // Hex colours and colour names are both read, and ground, which is absent, keeps its default.
    assertEquals(listOf(Color.rgb(0x33, 0x66, 0x99), Color.rgb(0xFF, 0xC0, 0xCB)), listOf(theme.brand, theme.ink).map { it.toArgb() })
    assertEquals(FocusTheme().ground, theme.ground)
    // type "xs" [12, 14, 16] becomes 12 to 16, the first and last entries, and size returns the
    // first. An unknown key gives 14 for size and 0 for band.
    assertEquals(listOf(12f to 16f, 12f, 14f, 20f, 0f), listOf(theme.type["xs"], theme.size("xs"), theme.size("none"), theme.band("paddingX"), theme.band("none")))
    // With no argument, scale gives 1.2, the textCap, which is below the 1.3 fontScale. Given 1.0
    // it gives 1.0.
    assertEquals(listOf(1.2f, 1.0f), listOf(theme.scale(null), theme.scale(1.0)))
    // One bad entry, here an empty type array, or input that is not JSON at all, falls back to the
    // whole default theme.
    assertEquals(FocusTheme(), FocusTheme.decode("""{"brand":"#336699","type":{"xs":[]}}"""))
    assertEquals(FocusTheme(), FocusTheme.decode("nope"))
  }
}
