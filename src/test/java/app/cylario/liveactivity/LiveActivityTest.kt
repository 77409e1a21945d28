/*
 * Drives the LiveActivity module through host calls and checks a rest timer, a walk tracker and
 * their parsers. Each call or step appends output lines: run returns only the lines added by its
 * own steps, call keeps the last one as the call's result, and shown turns the notification lines
 * into JSON keyed by id. The asserts read the rest notification as id 7101 and the walk
 * notification as id 7102.
 */
package app.cylario.liveactivity

import android.app.NotificationManager
import android.content.Context
import app.cylario.host.Host
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// The rest timer reads System.currentTimeMillis: instrumented, it follows the clock the host's waits move.
@RunWith(RobolectricTestRunner::class)
class LiveActivityTest {
  private val lines = mutableListOf<String>()
  private lateinit var host: Host

  @Before
  fun setUp() {
    // A new Host for each test, feeding every line it prints into lines.
    host = Host { lines += it }
  }

  private fun run(vararg steps: String): List<String> {
    // Marks where this run's output starts, so lines from earlier steps stay out of the result.
    val from = lines.size
    for (step in steps) host.step(JSONObject(step))
    return lines.drop(from)
  }

  /**
   * arg is pasted unquoted into the args array, so it must already be JSON, and an empty arg
   * passes no arguments. The returned line reads like "LiveActivity.update -> true".
   */
  private fun call(function: String, arg: String = "") = run("""{"module": "LiveActivity", "call": "$function", "args": [$arg]}""").last()

  /** The active notifications as the host lists them, by id. */
  private fun shown(): Map<Int, JSONObject> = run("""{"notifications": true}""").filter { it.startsWith("notification ") }
    .associate { it.split(" ", limit = 3).let { (_, id, body) -> id.toInt() to JSONObject(body) } }

  @Test
  fun restNotificationRunsThroughItsPhasesForItsOwnActivity() {
    // A JSON fragment without braces that gets spliced into each call's object. A key written
    // after it, such as exerciseName, repeats a key in the fragment, and the asserts expect the
    // later value to take effect.
    val rest = """"startedAt": 100, "endsAt": 60100, "exerciseName": "Squat", "setsLabel": "Set", "setsOrdinal": "2",
      "setsTotal": "4", "finishedLabel": "Done", "overtimeLabel": "Over", "nextTitle": "Set 3""""
    assertEquals("LiveActivity.isSupported -> true", call("isSupported"))
    call("start", """{"activityId": "r1", $rest}""")
    // The chronometer counts down to endsAt, 60100, and the subtext joins setsLabel, ordinal and
    // total as "Set 2/4".
    var rest1 = shown().getValue(7101)
    assertEquals(listOf("Squat", "Set 2/4", 60100L, true),
      listOf(rest1["title"], rest1["subtext"], rest1.getLong("chronometer"), rest1.optBoolean("countDown")))
    // The same activity is not started again; another activity is not updated, the shown one is.
    call("start", """{"activityId": "r1", $rest, "exerciseName": "Bench"}""")
    // The second start for r1 changes nothing, so the title stays Squat.
    assertEquals("Squat", shown().getValue(7101)["title"])
    // An update for an id other than the shown one is refused and posts nothing.
    assertEquals("LiveActivity.update -> false", call("update", """{"activityId": "r2", $rest, "exerciseName": "Row"}"""))
    assertEquals("LiveActivity.update -> true", call("update", """{"activityId": "r1", $rest, "exerciseName": "Front squat"}"""))
    assertEquals("Front squat", shown().getValue(7101)["title"])

    // The 1 s tick moves the bar; at endsAt the rest is done, 15 s later overtime counts up from endsAt.
    run("""{"wait": 30000}""")
    // Half of the 60 s rest, from 100 to 60100, has passed, so the numerator of progress should be
    // near 500 of 1000.
    val filled = shown().getValue(7101).getString("progress").substringBefore("/").toInt()
    assertTrue("$filled", filled in 480..540)
    // 31 s more passes endsAt, so the title turns to finishedLabel, the text to nextTitle, the bar
    // is full and the chronometer is gone.
    run("""{"wait": 31000}""")
    rest1 = shown().getValue(7101)
    assertEquals(listOf("Done", "Set 3", "1000/1000", false), listOf(rest1["title"], rest1["text"], rest1["progress"], rest1.has("chronometer")))
    // 15 s after done the phase is overtime: the text shows overtimeLabel and the chronometer
    // counts up from endsAt, with no countDown key.
    run("""{"wait": 15000}""")
    rest1 = shown().getValue(7101)
    assertEquals(listOf("Over", 60100L, false), listOf(rest1["text"], rest1.getLong("chronometer"), rest1.has("countDown")))

    // end takes no arguments and removes the rest notification.
    call("end")
    assertTrue(shown().isEmpty())
    // An ended rest is not brought back by an update, nor by a timer left from it.
    assertEquals("LiveActivity.update -> false", call("update", """{"activityId": "r1", $rest}"""))
    // 20 s runs past the 15 s overtime step that a leftover timer would fire.
    run("""{"wait": 20000}""")
    assertTrue(shown().isEmpty())
  }

  @Test
  fun walkNotificationIsPostedOncePerWalkAndUpdatedOnlyForIt() {
    val walk = """"startedAt": 5000, "titleLabel": "Walk", "kmLabel": "km", "stepsLabel": "steps", "kcalLabel": "kcal""""
    call("startWalk", """{"walkId": "w1", $walk, "km": 1.234, "steps": 12345, "kcal": 71.9, "paceLabel": "12:10 /km", "goalFraction": 0.4567}""")
    val w1 = shown().getValue(7102)
    // km shows two decimals (1.234 becomes 1.23), steps are grouped (12345 becomes 12,345) and
    // kcal is cut to a whole number (71.9 becomes 71). Progress is goalFraction times 1000, cut
    // down: 0.4567 gives 456.
    assertEquals(listOf("Walk", "1.23 km · 12,345 steps · 71 kcal", "12:10 /km", "456/1000", 5000L),
      listOf(w1["title"], w1["text"], w1["subtext"], w1["progress"], w1.getLong("chronometer")))
    // A second startWalk for w1 and an update for w2 must both leave the notification exactly as
    // it was.
    call("startWalk", """{"walkId": "w1", $walk, "km": 9.0}""")
    call("updateWalk", """{"walkId": "w2", $walk, "km": 8.0}""")
    assertEquals(w1.toString(), shown().getValue(7102).toString())
    // goalFraction 1.3 caps the bar at 1000/1000, missing steps read as 0, and missing kcal drops
    // its part from the text.
    call("updateWalk", """{"walkId": "w1", $walk, "km": 2.5, "goalFraction": 1.3}""")
    assertEquals(listOf("2.50 km · 0 steps", "1000/1000"), shown().getValue(7102).let { listOf(it["text"], it["progress"]) })
    // A start for a different walk replaces the shown one.
    call("startWalk", """{"walkId": "w2", $walk, "km": 0.5}""")
    assertEquals("0.50 km · 0 steps", shown().getValue(7102)["text"])
    call("endWalk")
    assertTrue(shown().isEmpty())
  }

  @Test
  fun statesThatFailToParseAreIgnoredAndDisabledNotificationsPostNothing() {
    // Each of these states lacks an id, has an id of the wrong type or has an unreadable
    // startedAt, and none of them posts a notification.
    call("start", """{"endsAt": 60000, "exerciseName": "Squat"}""")
    call("start", """{"activityId": 7, "endsAt": 60000}""")
    assertEquals("LiveActivity.update -> false", call("update", """{"endsAt": 60000}"""))
    call("startWalk", """{"walkId": "w1"}""")
    call("startWalk", """{"walkId": "w1", "startedAt": "today"}""")
    call("startWalk", """{"startedAt": 1000}""")
    assertTrue(shown().isEmpty())

    // RestState.parse takes the raw map and the current time in ms; a null activityId gives null.
    assertNull(RestState.parse(mapOf("activityId" to null), 0))
    // Wrong-typed fields fall back one by one: a number phase gives running, unreadable times give
    // null, startedAt 1000.7 is cut to 1000, and a number name gives "".
    val odd = RestState.parse(mapOf("activityId" to "a", "phase" to 3, "endsAt" to "soon", "pausedRemaining" to "20",
      "startedAt" to 1000.7, "exerciseName" to 5), 0)!!
    assertEquals(listOf("running", null, null, 1000L, ""), listOf(odd.phase, odd.endsAt, odd.pausedRemaining, odd.startedAt, odd.exerciseName))
    // In WalkState an unreadable km is null, steps 3 becomes 3.0 and a missing label is "".
    val walk = WalkState.parse(mapOf("walkId" to "w", "startedAt" to 1000.0, "km" to "far", "steps" to 3))!!
    assertEquals(listOf(null, 3.0, ""), listOf(walk.km, walk.steps, walk.titleLabel))

    // With notifications turned off in the shadow NotificationManager, isSupported turns false and
    // even a valid start posts nothing.
    shadowOf(host.activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).setNotificationsEnabled(false)
    assertEquals("LiveActivity.isSupported -> false", call("isSupported"))
    call("startWalk", """{"walkId": "w1", "startedAt": 1000}""")
    assertTrue(shown().isEmpty())
  }

  @Test
  fun phaseTimelinePromotesRunningToDoneThenOvertime() {
    val step = RestPhaseTimeline::Step
    // From running with endsAt 60000, done is due at 60000 and overtime 15000 later, at 75000.
    // From done only the overtime step is left, and other phases or a null endsAt give no steps.
    assertEquals(listOf(step(60000, "done"), step(75000, "overtime")), RestPhaseTimeline.steps("running", 60000))
    assertEquals(listOf(step(75000, "overtime")), RestPhaseTimeline.steps("done", 60000))
    for (phase in listOf("paused", "overtime", "training")) assertTrue(RestPhaseTimeline.steps(phase, 60000).isEmpty())
    assertTrue(RestPhaseTimeline.steps("running", null).isEmpty())
    // promoted gives the phase due at the given time: done from endsAt through 74999 and overtime
    // from 75000, while a paused rest stays paused.
    assertEquals(listOf("running", "done", "done", "overtime", "paused"), listOf(
      RestPhaseTimeline.promoted("running", 60000, 59999), RestPhaseTimeline.promoted("running", 60000, 60000),
      RestPhaseTimeline.promoted("running", 60000, 74999), RestPhaseTimeline.promoted("running", 60000, 75000),
      RestPhaseTimeline.promoted("paused", 60000, 90000)))
    // parse settles the phase against the caller's clock.
    assertEquals("overtime", RestState.parse(mapOf("activityId" to "a", "endsAt" to 60000.0), 80000)!!.phase)
    assertEquals("done", RestState.parse(mapOf("activityId" to "a", "phase" to "done", "endsAt" to 60000.0), 70000)!!.phase)

    // A rest started after its deadline shows done at once, and a paused one keeps its bar where it stopped.
    call("start", """{"activityId": "late", "startedAt": 0, "endsAt": 50}""")
    assertEquals("1000/1000", shown().getValue(7101)["progress"])
    call("start", """{"activityId": "p", "phase": "paused", "startedAt": 0, "endsAt": 100000, "pausedRemaining": 75.9,
      "pausedLabel": "Paused", "exerciseName": "Row"}""")
    run("""{"wait": 20000}""")
    // The text joins pausedLabel with the remaining 75.9 s, cut to 1:15. The bar is the elapsed
    // share (100 - 75.9) / 100 = 0.241, and it stays there through the 20 s wait.
    assertEquals(listOf("Paused · 1:15", "241/1000"), shown().getValue(7101).let { listOf(it["text"], it["progress"]) })
  }
}
