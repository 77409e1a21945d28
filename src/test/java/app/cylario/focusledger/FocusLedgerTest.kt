/*
 * Tests the ledger sheet both as a mounted FocusLedgerView driven by host taps and touches and
 * through its pure parts: state decoding, number formatting and snapping, smart steps, scrubbing
 * and the keypad editor. One lazily created host serves all the steps of a test. events() strips
 * the "event ledger." prefix and clears every collected line, so each assertion sees only what
 * arrived since the previous call. The mounted tests follow the sheet through opening, committing,
 * closing and actions in order, and the pure tests pin the numbers those events carry.
 */
package app.cylario.focusledger

import app.cylario.host.Host
import app.cylario.host.texts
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
class FocusLedgerTest {
  private val lines = mutableListOf<String>()
  /**
   * Created on first use, so each test's own lines list receives its output.
   */
  private val host by lazy { Host { lines += it } }
  /**
   * Clearing here also drops non-event lines, which is why the constant reply is taken out with
   * removeAt before the first call.
   */
  private fun events() = lines.filter { it.startsWith("event") }.map { it.removePrefix("event ledger.") }.also { lines.clear() }
  private fun step(json: String) = host.step(JSONObject(json))
  private fun set(props: JSONObject) = host.step(JSONObject().put("props", "ledger").put("set", props))

  private val copy = """{"columnSet":"SET","columnLoad":"KG","columnReps":"REPS","kg":"kg","repsUnit":"reps",
    "noLoad":"Bodyweight","added":"added","next":"Next","done":"Done","recorded":"recorded","warmup":"Warm-up",
    "now":"Now","collapse":"Collapse","delete":"Remove set","howTo":"How to"}"""
  /**
   * label drops the first character of key. load and reps are spliced in raw, so a Kotlin null
   * becomes a JSON null, and extra appends further keys.
   */
  private fun row(key: String, tone: String, load: Any?, reps: Any?, added: Boolean = false, extra: String = "") =
    """{"key":"$key","label":"${key.drop(1)}","load":$load,"reps":$reps,"takesLoad":true,"tone":"$tone","added":$added$extra}"""
  private val rest = """{"id":"r","key":"s3","kind":"last","phase":"paused","target":90,"leftMs":75000,"nextTitle":"Set 3",
    "nextDetail":"","label":"REST","ready":"READY","paused":"PAUSED","after":"NEXT","addLabel":"Add","addShort":"+30"}"""
  private fun sets(rows: String, bigKey: String, extra: String = "") = """{"stage":"sets","title":"Bench","meta":"3 x 8",
    "count":"2/3","pair":{"names":["Dana","Lior"],"tags":["A","B"],"active":0},"rows":[$rows],"bigKey":"$bigKey",
    "foot":{"primary":"Log set","primaryAction":"log"},"copy":$copy$extra}"""
  /**
   * Two done rows and an added live row s3 with no reps. s3 is the big row, and the rest block is
   * attached.
   */
  private val doc = sets("${row("s1", "done", 80, 8)},${row("s2", "done", 80, 8)},${row("s3", "live", 80, null, true)}", "s3", ""","rest":$rest""")

  @Test
  fun sheetEditsScrubsLogsRemovesAndReportsBadDocuments() {
    step("""{"module": "FocusLedger", "constant": "hasLedgerView"}""")
    assertEquals("FocusLedger.hasLedgerView = true", lines.removeAt(0))
    host.step(JSONObject().put("mount", "FocusLedgerView").put("id", "ledger").put("width", 390).put("height", 800)
      .put("props", JSONObject().put("stateJson", doc).put("maxHeight", 760)))
    // Mounting reports the sheet's height, 376, and that it is not editing.
    assertEquals(listOf("""onLedgerHeight {"height":376}""", """onLedgerEditing {"editing":false}"""), events())
    step("""{"screenshot": "target/test-host/focusledger.png"}""")
    // The live row shows the rest; its countdown key opens the load on the keypad, typed to 82.5 and closed.
    step("""{"tap": [260, 243]}""")
    // Four keypad taps type the value that is committed as 82.5 when the next tap closes the
    // keypad.
    for (key in listOf("[155, 500]", "[155, 392]", "[55, 554]", "[155, 446]")) step("""{"tap": $key}""")
    step("""{"tap": [345, 392]}""")
    // Opening the keypad grows the sheet to 586. Closing commits once and shrinks it back to 376.
    assertEquals(listOf("""onLedgerHeight {"height":586}""", """onLedgerEditing {"editing":true}""",
      """onLedgerCommit {"key":"s3","field":"load","value":82.5}""", """onLedgerHeight {"height":376}""",
      """onLedgerEditing {"editing":false}"""), events())
    // Log asks for the empty reps first; a scrub up two detents commits each new value.
    step("""{"tap": [240, 346]}""")
    // A 60 dp upward drag on the reps figure passes two detents, and each new value commits at
    // once.
    step("""{"touch": [[88, 248], [88, 188]], "ms": 400}""")
    assertEquals(listOf("""onLedgerHeight {"height":586}""", """onLedgerEditing {"editing":true}""",
      """onLedgerCommit {"key":"s3","field":"reps","value":1}""", """onLedgerCommit {"key":"s3","field":"reps","value":2}"""), events())
    // A new closeRequest closes the keypad; the scrubbed value is already committed, so nothing lands twice.
    set(JSONObject().put("closeRequest", 1))
    step("""{"tap": [240, 346]}""")
    // This tap picks member 1 in the pair header.
    step("""{"tap": [110, 44]}""")
    assertEquals(listOf("""onLedgerHeight {"height":376}""", """onLedgerEditing {"editing":false}""",
      """onLedgerAction {"action":"log","member":null,"key":null,"figures":null}""",
      """onLedgerAction {"action":"pickMember","member":1,"key":null,"figures":null}"""), events())
    // The added last live row is removed through its chip's long press and the popup menu.
    step("""{"touch": [[354, 244]], "ms": 800}""")
    step("""{"tap": [300, 220]}""")
    assertEquals(listOf("""onLedgerAction {"action":"remove","member":null,"key":null,"figures":null}"""), events())
    set(JSONObject().put("stateJson", "{"))
    set(JSONObject().put("maxHeight", 700))
    assertEquals(listOf("onLedgerDecodeFailure {}"), events())
  }

  @Test
  fun aStepKeyTapMovesOneStepAndTheOtherHalfSlidesInOverTheOldRows() {
    host.step(JSONObject().put("mount", "FocusLedgerView").put("id", "ledger").put("width", 390).put("height", 800)
      .put("props", JSONObject().put("stateJson", doc).put("maxHeight", 760)))
    step("""{"tap": [260, 243]}""")
    // One tap on a step key moves the load one step, from 80 to 80.5, and the tap after it closes
    // the keypad and commits.
    step("""{"tap": [352, 336]}""")
    step("""{"tap": [345, 392]}""")
    assertEquals("""onLedgerCommit {"key":"s3","field":"load","value":80.5}""", events().single { it.startsWith("onLedgerCommit") })
    // Lior's half: while it slides in, the outgoing copy still shows Dana's rows.
    val lior = sets("${row("t1", "done", 60, 10)},${row("t2", "live", 60, null)}", "t2").replace("\"active\":0", "\"active\":1")
    set(JSONObject().put("stateJson", lior))
    // Only 100 ms in, the slide is still running, so both halves' load texts are on screen.
    host.idle(100)
    assertTrue(host.texts("ledger").containsAll(listOf("KG 80", "KG 60")))
  }

  @Test
  fun warmUpCheckSendsTheRowFiguresOrAsksForReps() {
    val warm = """{"stage":"warmup","title":"Bench","meta":"","count":"1/3","warm":{"rows":[${row("w1", "done", 20, 10)},
      ${row("w2", "live", 40, 5)},${row("w3", "next", 60, null)}],"current":1,"after":"Working sets","summary":""},
      "rows":[],"foot":{"primary":"Start","primaryAction":"startSets"},"copy":$copy}"""
    host.step(JSONObject().put("mount", "FocusLedgerView").put("id", "ledger").put("width", 390).put("height", 800)
      .put("props", JSONObject().put("stateJson", warm).put("maxHeight", 700)))
    // Drops the mount events.
    events()
    // The first tap opens an edit and the second sends the check for w2 with its row figures, load
    // 40 and reps 5.
    step("""{"tap": [339, 228]}""")
    step("""{"tap": [339, 160]}""")
    assertEquals(listOf("""onLedgerEditing {"editing":true}""",
      """onLedgerAction {"action":"warmCheck","member":null,"key":"w2","figures":{"load":40,"reps":5}}""",
      """onLedgerEditing {"editing":false}"""),
      events().filter { !it.startsWith("onLedgerHeight") })
  }

  @Test
  fun decodeReadsTheDocumentAndRejectsBrokenOnes() {
    val state = LedgerState.decode(sets("${row("a", "done", 60, 8)},${row("b", "live", null, null,
      extra = ""","countSpec":{"step":5,"min":5,"max":60,"scrubPoints":20},"countUnit":"s"""")}", "b"))!!
    assertEquals(LedgerStage.SETS, state.stage)
    assertEquals("Remove set", state.copy.delete)
    assertNull(state.copy.expand)
    assertEquals(LedgerSpec(5.0, 5.0, 60.0, 20.0), state.rows[1].spec(LedgerField.REPS))
    assertEquals(LedgerSpec.of(LedgerField.LOAD), state.rows[1].spec(LedgerField.LOAD))
    // The keypad opens on the big row's load; log asks for its reps until one above zero is pending.
    assertEquals(LedgerCell("b", LedgerField.LOAD), state.keypadCell())
    assertEquals(LedgerCell("b", LedgerField.REPS), state.repsToAsk())
    assertNull(state.repsToAsk(LedgerPending().record(LedgerCommit(LedgerCell("b", LedgerField.REPS), 8.0))))
    // nextCell runs from load to reps and ends after reps.
    assertEquals(LedgerCell("b", LedgerField.REPS), state.nextCell(LedgerCell("b", LedgerField.LOAD)))
    assertNull(state.nextCell(LedgerCell("b", LedgerField.REPS)))
    // Rejected cases: broken JSON, an array, an unknown stage, an unknown tone, a missing title, a
    // renamed copy key, and a countSpec that has only step.
    for (bad in listOf("{", "[]", doc.replace("\"sets\"", "\"rest\""), doc.replace("\"live\"", "\"over\""),
        doc.replace("\"title\":\"Bench\",", ""), doc.replace("\"delete\"", "\"del\""),
        sets(row("a", "live", 1, 1, extra = ""","countSpec":{"step":1}"""), "a"))) {
      // The bad document is passed as the assertion message, so a failure names the input.
      assertNull(bad, LedgerState.decode(bad))
    }
  }

  @Test
  fun numbersPrintAndSnapRoundingHalfAwayFromZero() {
    assertEquals("12", LedgerNumber.format(LedgerField.LOAD, 12.0))
    assertEquals("12.0", LedgerNumber.format(LedgerField.LOAD, 12.0, fixed = true))
    assertEquals("82.5", LedgerNumber.format(LedgerField.LOAD, 82.5))
    // Halves round away from zero: 7.5 becomes 8 and -2.5 becomes -3.
    assertEquals("8", LedgerNumber.format(LedgerField.REPS, 7.5))
    assertEquals("-3", LedgerNumber.format(LedgerField.REPS, -2.5))
    // 3.75 / 2.5 = 1.5, which rounds away from zero to 2 steps, giving 5.0.
    assertEquals(5.0, LedgerNumber.snap(LedgerField.LOAD, 3.75, LedgerSpec(2.5, 0.0, 999.0, 9.0)), 0.0)
    // Reps have a floor of 1, and the default load cap is 999.
    assertEquals(1.0, LedgerNumber.snap(LedgerField.REPS, -4.0), 0.0)
    assertEquals(999.0, LedgerNumber.snap(LedgerField.LOAD, 1200.0), 0.0)
    // From 7.5, which is on the step grid, a move up goes a full step to 10. From 8.0, which is
    // off the grid, a move down lands on the grid value below, 7.5.
    assertEquals(10.0, LedgerStep.smart(LedgerField.LOAD, 7.5, 1, LedgerSpec(2.5, 0.0, 999.0, 9.0)), 0.0)
    assertEquals(7.5, LedgerStep.smart(LedgerField.LOAD, 8.0, -1, LedgerSpec(2.5, 0.0, 999.0, 9.0)), 0.0)
  }

  @Test
  fun scrubCountsWholeDetentsTowardZeroAndNotesOnlyNewValues() {
    var scrub = LedgerScrub(LedgerField.LOAD, 80.0)
    val notes = listOf(4.0, 9.5, 17.0, 19.0, -8.0, -9.5).map { up -> scrub.update(up).also { scrub = it.first }.second }
    // 9 dp a detent: 4 stays, 9.5 and 17 are one up, 19 two, -8 back to none, -9.5 one down.
    assertEquals(listOf(null, 80.5, null, 81.0, 80.0, 79.5), notes)
    // At the floor a new detent lands on the same value: nothing to commit.
    scrub = LedgerScrub(LedgerField.REPS, 1.0)
    // Reps sit at their floor of 1, so downward detents produce no new value to note.
    assertEquals(listOf(null, null), listOf(-16.0, -40.0).map { up -> scrub.update(up).also { scrub = it.first }.second })
  }

  @Test
  fun editorCommitsOnlyATouchedChangedValue() {
    val cell = LedgerCell("s", LedgerField.REPS)
    val open = LedgerEditor().open(cell, 8.0)
    // Opening and closing with no keys commits nothing.
    assertNull(open.commitOnClose(8.0))
    // A dot on reps changes nothing, so it does not touch the entry.
    assertNull(open.press(LedgerKey.Dot).commitOnClose(8.0))
    // Typing the value already held, 8, is not a change.
    assertNull(open.press(LedgerKey.Digit(8)).commitOnClose(8.0))
    assertEquals(LedgerCommit(cell, 12.0), open.press(LedgerKey.Digit(1)).press(LedgerKey.Digit(2)).commitOnClose(8.0))
    // Typed 0 commits 1, the reps floor.
    assertEquals(LedgerCommit(cell, 1.0), open.press(LedgerKey.Digit(0)).commitOnClose(8.0))
    assertEquals(LedgerCommit(cell, 9.0), open.set(9.0).commitOnClose(8.0))
    // Back on a fresh entry leaves it untouched, so nothing is committed.
    assertNull(open.press(LedgerKey.Back).commitOnClose(8.0))
  }
}
