/*
 * Checks the walk and strength-session modules through Host module calls, simulated sensors,
 * location fixes and queries for running services and posted notifications. A walk needs a
 * step-counter sensor and the activity-recognition permission. While it runs, KeepAlive keeps one
 * foreground service up, and every metrics event carries the walk's generation. Ending the walk
 * returns totals. WalkRegistry holds the running generation and still accepts the last ended one.
 * Both objects live for the whole process, so tearDown runs every module's onDestroy callbacks.
 */
package app.cylario.walksession

import android.Manifest
import android.content.ComponentName
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ServiceInfo
import app.cylario.host.Host
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WalkSessionTest {
  private val lines = mutableListOf<String>()
  private lateinit var host: Host

  @Before
  fun setUp() {
    // A fresh Host for every test.
    host = Host { lines += it }
  }

  // KeepAlive and WalkRegistry live as long as the process: tear the modules down as the app would.
  @After
  fun tearDown() {
    // Each module entry is a pair whose second item holds the onDestroy callbacks. All of them
    // run, as at app teardown.
    host.modules.values.forEach { (_, definition) -> definition.onDestroy.forEach { it() } }
  }

  /**
   * Returns only the lines these steps produced, by dropping everything logged before them.
   */
  private fun run(vararg steps: String): List<String> {
    val from = lines.size
    for (step in steps) host.step(JSONObject(step))
    return lines.drop(from)
  }

  /**
   * arg is raw JSON placed inside the args array, so a string is passed with its quotes, e.g.
   * "\"walking\"".
   */
  private fun call(module: String, function: String, arg: String = "") =
    run("""{"module": "$module", "call": "$function", "args": [$arg]}""")

  private fun walk(function: String, arg: String = "") = call("WalkSession", function, arg)
  /**
   * Only the reply line is kept.
   */
  private fun strength(function: String) = call("StrengthKeepAlive", function).last()

  /**
   * Parses the JSON after the event name, as in "event WalkSession.onWalkState {...}".
   */
  private fun events(out: List<String>, name: String) =
    out.filter { it.startsWith("event WalkSession.$name ") }.map { JSONObject(it.substringAfter("$name ")) }

  private fun grant(vararg permissions: String) = shadowOf(host.activity.application).grantPermissions(*permissions)
  private fun services() = run("""{"services": true}""").last()
  /**
   * The notification id is the second word of each "notification" line.
   */
  private fun notified() = run("""{"notifications": true}""").filter { it.startsWith("notification ") }.map { it.split(" ")[1] }

  @Test
  fun walkRunsWithTheKeepAliveAndEndsWithItsTotals() {
    assertEquals("WalkSession.isSupported -> false", walk("isSupported").last())
    run("""{"addSensor": "step_counter"}""")
    // isSupported follows the presence of a step_counter sensor.
    assertEquals("WalkSession.isSupported -> true", walk("isSupported").last())
    // The activity type is checked before the permission: "swimming" fails with bad_activity while
    // the permission is still missing.
    assertEquals("WalkSession.start rejected bad_activity: Unknown activity type: swimming", walk("start", "\"swimming\"").last())
    assertEquals("WalkSession.start rejected permission_denied: Physical activity permission is needed to count steps.",
      walk("start", "\"walking\"").last())
    grant(Manifest.permission.ACTIVITY_RECOGNITION)

    val started = walk("start", "\"walking\"")
    // start emits exactly one onWalkState in the "running" state. Its generation is matched
    // against later events.
    val generation = events(started, "onWalkState").single().also { assertEquals("running", it["state"]) }.getString("generation")
    assertEquals("WalkSession.start -> null", started.last())
    assertEquals("WalkSession.isRunning -> true", walk("isRunning").last())
    assertEquals("services [KeepAliveService (foreground 7103)]", services())
    assertEquals(listOf("7103"), notified())

    // The first reading, 1000, is the baseline and reports 0 steps. 1250 then reports 250.
    val metrics = run("""{"sensor": "step_counter", "values": [1000]}""", """{"sensor": "step_counter", "values": [1250]}""")
    assertEquals(listOf(0, 250), events(metrics, "onWalkMetrics").map { it.getInt("steps") })
    assertTrue(events(metrics, "onWalkMetrics").all { it["generation"] == generation })
    // A second start while a walk runs is rejected, whatever its type.
    assertEquals("WalkSession.start rejected already_running: A walk is already running.", walk("start", "\"running\"").last())

    val ended = walk("end")
    // end emits "ended" with the same generation, replies with totals of 250 steps, and frees the
    // service and its notification. A further end is then rejected.
    assertEquals(listOf("ended", generation), events(ended, "onWalkState").single().let { listOf(it["state"], it["generation"]) })
    assertEquals(250, JSONObject(ended.last().substringAfter("-> ")).getInt("steps"))
    assertEquals("services []", services())
    assertTrue(notified().isEmpty())
    assertEquals("WalkSession.end rejected not_running: No walk is running.", walk("end").last())
  }

  @Test
  fun failedStartsHoldNothingAndDiscardOrTeardownStopsWithoutTotals() {
    grant(Manifest.permission.ACTIVITY_RECOGNITION)
    // No step counter: start_failed, and the registry and the keep-alive are left free.
    assertEquals("WalkSession.start rejected start_failed: The step counter could not be started.", walk("start", "\"walking\"").last())
    assertEquals("WalkSession.isRunning -> false", walk("isRunning").last())
    assertEquals("services []", services())

    run("""{"addSensor": "step_counter"}""")
    walk("start", "\"cycling\"")
    // discard also emits "ended" but replies null, with no totals.
    val discarded = walk("discard")
    assertEquals("ended", events(discarded, "onWalkState").single()["state"])
    assertEquals("WalkSession.discard -> null", discarded.last())
    assertEquals("services []", services())
    // A stopped walk sends no more metrics.
    assertTrue(run("""{"sensor": "step_counter", "values": [10]}""").none { it.startsWith("event") })

    walk("start", "\"running\"")
    // Running the WalkSession module's onDestroy stops a running walk and its service.
    host.modules.getValue("WalkSession").second.onDestroy.forEach { it() }
    assertEquals("WalkSession.isRunning -> false", walk("isRunning").last())
    assertEquals("services []", services())
  }

  @Test
  fun registryAcceptsTheRunningGenerationThenTheLastEndedOne() {
    grant(Manifest.permission.ACTIVITY_RECOGNITION)
    run("""{"addSensor": "step_counter"}""")
    val first = events(walk("start", "\"walking\""), "onWalkState").single().getString("generation")
    // The reply's value, the text after "-> ".
    fun asks(function: String, generation: String) = walk(function, "\"$generation\"").last().substringAfter("-> ")
    // While the walk runs, its generation is both current and accepted as terminal. An unknown one
    // is neither.
    assertEquals(listOf("true", "true", "false", "false"), listOf(asks("isCurrentGeneration", first),
      asks("acceptsTerminalGeneration", first), asks("isCurrentGeneration", "other"), asks("acceptsTerminalGeneration", "other")))
    walk("end")
    // After end, the first generation is no longer current but is still accepted as terminal.
    assertEquals(listOf("false", "true"), listOf(asks("isCurrentGeneration", first), asks("acceptsTerminalGeneration", first)))
    val second = events(walk("start", "\"walking\""), "onWalkState").single().getString("generation")
    // Once a new walk starts, only its generation is accepted, not the earlier one.
    assertEquals(listOf("false", "true"), listOf(asks("acceptsTerminalGeneration", first), asks("acceptsTerminalGeneration", second)))

    // A runner that no longer holds the slot cannot free it for the newer walk.
    val stale = WalkRunner(host.activity.application, first) {}
    // Both release and claim fail for the stale runner, and the second walk stays current.
    assertFalse(WalkRegistry.release(stale))
    assertFalse(WalkRegistry.claim(stale))
    assertTrue(WalkRegistry.isCurrentGeneration(second))
  }

  @Test
  fun metricsNeverGoBackwards() {
    grant(Manifest.permission.ACTIVITY_RECOGNITION)
    run("""{"addSensor": "step_counter"}""")
    walk("start", "\"walking\"")
    val out = run("""{"sensor": "step_counter", "values": [5000]}""", """{"sensor": "step_counter", "values": [5042]}""",
      """{"sensor": "step_counter", "values": [4990]}""", """{"sensor": "step_counter", "values": [5030]}""")
    // 5000 is the baseline, and 5042 gives 42. Neither 4990, below the baseline, nor 5030, below
    // the best so far, lowers the count, and the totals report 42.
    assertEquals(listOf(0, 42, 42, 42), events(out, "onWalkMetrics").map { it.getInt("steps") })
    assertEquals(42, JSONObject(walk("end").last().substringAfter("-> ")).getInt("steps"))

    val merged = WalkMetrics(distanceMeters = 120.0, steps = 10.0, heartRateBpm = 110.0)
      .mergedLive(WalkMetrics(distanceMeters = 95.0, steps = Double.NaN, energyKilocalories = -1.0, heartRateBpm = 98.0))
      .mergedLive(WalkMetrics(heartRateBpm = 0.0))
    // In the expected merge, the later distance of 95 leaves 120 in place. NaN steps, negative
    // energy and a 0 heart rate are ignored, while the later 98 bpm replaces 110.
    assertEquals(WalkMetrics(distanceMeters = 120.0, steps = 10.0, heartRateBpm = 98.0), merged)
    // A negative starting value is replaced by a later valid one.
    assertEquals(WalkMetrics(steps = 3.0), WalkMetrics(steps = -2.0).mergedLive(WalkMetrics(steps = 3.0)))
  }

  @Test
  fun inaccurateFixesAreDroppedAndFixesNeedLocation() {
    grant(Manifest.permission.ACTIVITY_RECOGNITION)
    run("""{"addSensor": "step_counter"}""")
    walk("start", "\"walking\"")
    // Without the location permission, a fix produces no event.
    assertTrue(run("""{"location": [52.37, 4.89], "accuracy": 5}""").none { it.startsWith("event") })
    walk("end")

    grant(Manifest.permission.ACCESS_FINE_LOCATION)
    walk("start", "\"walking\"")
    // The 5 m fix starts at 0. The 31 m fix is dropped. The 30 m fix, 0.0009° of latitude north,
    // is about 100 m away. The last fix has no accuracy given and is about 200 m from the start.
    val out = run("""{"location": [52.37, 4.89], "accuracy": 5}""", """{"wait": 1000}""",
      """{"location": [52.50, 4.89], "accuracy": 31}""", """{"wait": 1000}""",
      """{"location": [52.3709, 4.89], "accuracy": 30}""", """{"wait": 1000}""", """{"location": [52.3718, 4.89]}""")
    // The 31 m fix is neither counted nor taken as the previous fix: about 100 m, then 200 m.
    val meters = events(out, "onWalkMetrics").map { it.getDouble("distanceMeters") }
    assertEquals(3, meters.size)
    // Distances are rounded to the nearest 10 m before comparing.
    assertEquals(listOf(0.0, 100.0, 200.0), meters.map { Math.round(it / 10.0) * 10.0 })
    // Location was asked for, so the keep-alive runs with the location type beside the health type.
    val service = host.services.values.single().get()
    assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_HEALTH or ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION,
      service.foregroundServiceType)
  }

  @Test
  fun strengthHoldsTheKeepAliveOnlyAloneAndWithActivityRecognition() {
    assertEquals("StrengthKeepAlive.isSupported -> true", strength("isSupported"))
    // Without the permission, strength cannot start, and it cannot start while a walk runs either.
    assertEquals("StrengthKeepAlive.start -> false", strength("start"))
    grant(Manifest.permission.ACTIVITY_RECOGNITION)
    run("""{"addSensor": "step_counter"}""")
    walk("start", "\"walking\"")
    assertEquals("StrengthKeepAlive.start -> false", strength("start"))
    walk("discard")

    assertEquals("StrengthKeepAlive.start -> true", strength("start"))
    assertEquals("services [KeepAliveService (foreground 7103)]", services())
    assertEquals(listOf("7103"), notified())
    // A strength-only keep-alive runs with the health type alone.
    assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_HEALTH, host.services.values.single().get().foregroundServiceType)
    strength("end")
    assertEquals("services []", services())
    assertTrue(notified().isEmpty())

    // A walk takes the keep-alive over from strength; strength's teardown then leaves the walk's service up.
    strength("start")
    walk("start", "\"walking\"")
    host.modules.getValue("StrengthKeepAlive").second.onDestroy.forEach { it() }
    // Strength's teardown leaves the service up, because the walk now holds it.
    assertEquals("services [KeepAliveService (foreground 7103)]", services())
  }

  @Test
  fun keepAliveRunsUntilItsLastOwnerReleases() {
    val app = host.activity.application
    // Each hold is keyed by an owner name, and b's hold asks for location.
    assertTrue(KeepAlive.hold(app, "a", withLocation = false))
    assertTrue(KeepAlive.hold(app, "b", withLocation = true))
    assertTrue(KeepAlive.wantsLocation)
    KeepAlive.release(app, "b")
    KeepAlive.release(app, "b")
    KeepAlive.release(app, "unknown")
    // Releasing b twice and an owner that never held changes nothing here: location is still
    // wanted while a holds.
    assertTrue(KeepAlive.wantsLocation)
    // Runs posted main-looper work before the services are listed.
    host.idle(0)
    assertEquals("services [KeepAliveService (foreground 7103)]", services())
    // A second hold that cannot start the service (the app in the background) keeps the first.
    val background = object : ContextWrapper(app) {
      // Stands in for a foreground start being refused while the app is in the background.
      override fun startForegroundService(service: Intent): ComponentName = throw IllegalStateException("background")
    }
    // The failed hold returns false and leaves a's earlier hold and the running service as they
    // were.
    assertFalse(KeepAlive.hold(background, "a", withLocation = false))
    KeepAlive.release(app, "a")
    // Releasing a, the last owner, clears wantsLocation and stops the service.
    assertFalse(KeepAlive.wantsLocation)
    host.idle(0)
    assertEquals("services []", services())
  }
}
