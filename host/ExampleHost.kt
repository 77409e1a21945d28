/*
 * The example host: it plays the app's JavaScript side and Expo's autolinking, with Robolectric as
 * the Android device. It creates every module listed in expo-module.config.json and every Package
 * class, gives them an AppContext (the application, the activity), then runs the JSON script of
 * steps named by -Dscript and prints one line for each result, rejection and event.
 *
 *   mvn -q test -Dtest=ExampleHost -Dscript=host/scripts/devkeycommand.json
 *
 * Steps (coordinates and sizes in dp of the window):
 *   {"module": "M", "constant": "c"}                    read a constant
 *   {"module": "M", "call": "f", "args": [...]}          call a function; prints its result or rejection
 *   {"mount": "ViewName", "id": "v", "props": {...}, "x": 0, "y": 0, "width": 390, "height": 300}
 *   {"props": "v", "set": {...}}                         change some props of a mounted view
 *   {"unmount": "v"}
 *   {"tap": [x, y]}  {"touch": [[x, y], ...], "ms": 300} a tap, or a finger moved along points (one
 *                                                        point held for ms is a long press)
 *   {"key": "S", "modifiers": ["control", "shift", "alternate", "command"]}
 *   {"wait": ms}                                         let time pass
 *   {"screenshot": "target/host/x.png"}                  every window, as the screen shows it
 *   {"grant": ["android.permission.X", ...]}  {"deny": [...]}   the user grants or denies permissions
 *   {"addSensor": "step_counter"}                        the device gets a sensor (Sensor.TYPE_ by name)
 *   {"sensor": "step_counter", "values": [1000]}         that sensor sends a reading to its listeners
 *   {"location": [lat, lon], "accuracy": 10}             a GPS fix (accuracy in m, optional)
 *   {"notifications": true}                              prints each active notification (id, title, text,
 *                                                        subtext, progress, chronometer base)
 *   {"services": true}                                   prints the running services
 *   {"contentChanged": true}                             the activity's content is set (as at launch):
 *                                                        every package's activity listeners hear it
 *   {"instanceException": "message"}                     the JavaScript instance throws: every
 *                                                        package's host handlers hear it
 * Frames come as time passes, and every window (popups too) is drawn each frame, as on a device. A
 * service the app starts or stops is created, started or destroyed by the host as time passes, as the
 * device would (Robolectric runs none by itself); stops are applied before starts. The packages in
 * robolectric.properties' instrumentedPackages read System.currentTimeMillis from the device's clock,
 * which `wait` moves, as their timers do (Robolectric otherwise hands them the real wall clock).
 */
package app.cylario.host

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Picture
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.test.platform.app.InstrumentationRegistry
import expo.modules.core.interfaces.Package
import expo.modules.interfaces.permissions.ContextPermissions
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinitionData
import expo.modules.kotlin.views.ViewDefinition
import kotlinx.coroutines.CoroutineDispatcher
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.config.ConfigurationRegistry
import org.robolectric.shadows.SensorBuilder
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.nio.ByteBuffer
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w390dp-h844dp-xhdpi")
class ExampleHost {
  @Test
  fun run() {
    val script = System.getProperty("script") ?: return
    val host = Host()
    val steps = JSONArray(File(script).readText())
    for (i in 0 until steps.length()) host.step(steps.getJSONObject(i))
  }
}

/** The JavaScript side and the app around the modules: what the tests drive too. */
class Host(val out: (String) -> Unit = ::println) {
  // Frames come at the display's pace as time passes, as on a device, not the moment one is asked for
  // (Robolectric's default moves the clock on to each frame asked for, so an endless animation kept
  // idle() from returning). Compose's main dispatcher outlives a test whose pending frame Robolectric
  // drops: it must not wait for that frame, and is woken.
  init {
    ShadowChoreographer.setPaused(true)
    ShadowChoreographer.setFrameDelay(Duration.ofMillis(FRAME_MS))
    AndroidUiDispatcher.Main[ContinuationInterceptor]?.let { main ->
      ReflectionHelpers.setField(main, "scheduledFrameDispatch", false)
      ReflectionHelpers.setField(main, "scheduledTrampolineDispatch", false)
      (main as CoroutineDispatcher).dispatch(EmptyCoroutineContext, Runnable {})
    }
    // Robolectric's native runtime looks up its JNI classes on first use; a first use from several
    // threads at once (pictures decoded on Dispatchers.IO) can fail and abort the JVM: use it here first.
    Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4))
  }

  val activity: ComponentActivity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
  val root = FrameLayout(activity).also { activity.setContentView(it) }
  private val density = activity.resources.displayMetrics.density
  private val labels = HashMap<Any, String>()
  val appContext = AppContext(activity.application, activity, ContextPermissions(activity.application)) { source, name, body ->
    out("event ${labels[source] ?: source.javaClass.simpleName}.$name ${json(body)}")
  }
  val modules: Map<String, Pair<Module, ModuleDefinitionData>> =
    JSONObject(File("expo-module.config.json").readText()).getJSONObject("android").getJSONArray("modules")
      .let { names -> (0 until names.length()).map { names.getString(it) } }
      .map { name ->
        val module = Class.forName(name).getDeclaredConstructor().newInstance() as Module
        module.appContext = appContext
        val definition = module.definition()
        labels[module] = definition.name
        definition.name to (module to definition)
      }.toMap()

  /** The Package classes autolinking would find among the compiled classes. */
  val packages: List<Package> = File("target/classes").walk()
    .filter { it.extension == "class" && '$' !in it.name }
    .map { it.relativeTo(File("target/classes")).path.removeSuffix(".class").replace(File.separatorChar, '.') }
    .filter { it.startsWith("app.cylario.") }
    .map { Class.forName(it) }
    .filter { Package::class.java.isAssignableFrom(it) && !it.isInterface }
    .map { it.getDeclaredConstructor().newInstance() as Package }
    .toList()
  val mounted = LinkedHashMap<String, Pair<View, ViewDefinition>>()
  /** The services the app started and the host runs, by class name. */
  val services = LinkedHashMap<String, ServiceController<out Service>>()
  private var startId = 0
  private val sensors get() = activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager

  private val steps: Map<String, (JSONObject) -> Unit> = mapOf(
    "module" to ::call,
    "mount" to ::mount,
    "props" to { step -> setProps(step.getString("props"), step.getJSONObject("set").toMap()) },
    "unmount" to { step -> root.removeView(mounted.remove(step.getString("unmount"))?.first); out("unmounted ${step.getString("unmount")}") },
    "tap" to { step -> touch(listOf(point(step.getJSONArray("tap"))), step.optLong("ms", 60)) },
    "touch" to { step -> touch(step.getJSONArray("touch").let { p -> (0 until p.length()).map { point(p.getJSONArray(it)) } }, step.optLong("ms", 300)) },
    "key" to ::key,
    "wait" to { step -> idle(step.getLong("wait")); out("waited ${step.getLong("wait")} ms") },
    "screenshot" to ::screenshot,
    "grant" to { step -> shadowOf(activity.application).grantPermissions(*strings(step.getJSONArray("grant"))); out("granted ${step.getJSONArray("grant")}") },
    "deny" to { step -> shadowOf(activity.application).denyPermissions(*strings(step.getJSONArray("deny"))); out("denied ${step.getJSONArray("deny")}") },
    "addSensor" to { step -> shadowOf(sensors).addSensor(SensorBuilder.newBuilder().setType(sensorType(step.getString("addSensor"))).build()); out("sensor ${step.getString("addSensor")} added") },
    "sensor" to ::sensorReading,
    "location" to ::location,
    "notifications" to { _ -> notifications() },
    "services" to { _ -> out("services ${services.values.map { "${it.get().javaClass.simpleName} (foreground ${shadowOf(it.get()).lastForegroundNotificationId})" }}") },
    "contentChanged" to { _ -> activityListeners.forEach { it.onContentChanged(activity) }; out("content changed") },
    "instanceException" to ::instanceException,
  )

  /** What the app's activity and React Native host take from the packages once. */
  private val activityListeners by lazy { packages.flatMap { it.createReactActivityLifecycleListeners(activity) } }
  private val hostHandlers by lazy { packages.flatMap { it.createReactNativeHostHandlers(activity.application) } }

  private fun instanceException(step: JSONObject) {
    val exception = RuntimeException(step.getString("instanceException"))
    hostHandlers.forEach { it.onReactInstanceException(false, exception) }
    out("instance exception ${exception.message}")
  }

  fun step(step: JSONObject) {
    val key = steps.keys.firstOrNull { step.has(it) } ?: error("unknown step $step")
    steps.getValue(key)(step)
    idle(0)
  }

  /** Runs what is due on the main thread, then lets [ms] pass (at least [least], a few frames). */
  fun idle(ms: Long, least: Long = 3 * FRAME_MS) {
    runServices()
    val looper = shadowOf(Looper.getMainLooper())
    looper.idle()
    var left = maxOf(ms, least)
    while (left > 0) {
      looper.idleFor(Duration.ofMillis(minOf(FRAME_MS, left)))
      left -= FRAME_MS
      drawFrame()
    }
  }

  private val frame = Picture()

  /**
   * What the device does each frame and Robolectric doesn't: draw every window (Compose lays out as it
   * draws, and a popup's content shows only once its window has been drawn); the drawing is recorded
   * and dropped. Only native graphics can draw.
   */
  private fun drawFrame() {
    if (ConfigurationRegistry.get(GraphicsMode.Mode::class.java) != GraphicsMode.Mode.NATIVE) return
    for (window in WindowManagerGlobal.getInstance().windowViews.filter { it.isShown }) {
      window.draw(frame.beginRecording(window.width, window.height))
      frame.endRecording()
    }
  }

  private fun call(step: JSONObject) {
    val (_, definition) = modules[step.getString("module")] ?: error("no module ${step.getString("module")}")
    val label = "${definition.name}.${step.optString("call", step.optString("constant"))}"
    if (step.has("constant")) {
      out("$label = ${json(definition.constants.getValue(step.getString("constant"))())}")
      return
    }
    val args = step.optJSONArray("args")?.let { plain(it) as List<*> } ?: emptyList<Any?>()
    var settled = false
    val promise = object : Promise {
      override fun resolve(value: Any?) {
        out("$label ${if (settled) "resolved later" else "->"} ${json(value)}")
        settled = true
      }

      override fun reject(code: String, message: String?, cause: Throwable?) {
        out("$label ${if (settled) "rejected later" else "rejected"} $code: $message")
        settled = true
      }
    }
    definition.functions[step.getString("call")]?.call(args, promise) ?: error("no function $label")
    if (!settled) out("$label pending")
    settled = true
  }

  private fun mount(step: JSONObject) {
    val name = step.getString("mount")
    val id = step.optString("id", name)
    val definition = modules.values.flatMap { it.second.views }.firstOrNull { it.name == name } ?: error("no view $name")
    val view = definition.create(activity, appContext)
    labels[view] = id
    definition.setProps(view, step.optJSONObject("props")?.toMap() ?: emptyMap())
    val params = FrameLayout.LayoutParams(px(step.optDouble("width", -1.0)), px(step.optDouble("height", -1.0)))
    params.leftMargin = px(step.optDouble("x", 0.0))
    params.topMargin = px(step.optDouble("y", 0.0))
    root.addView(view, params)
    mounted[id] = view to definition
    out("mounted $id ($name)")
  }

  fun setProps(id: String, props: Map<String, Any?>) {
    val (view, definition) = mounted.getValue(id)
    definition.setProps(view, props)
    out("props $id ${json(props)}")
  }

  private fun point(p: JSONArray) = p.getDouble(0).toFloat() * density to p.getDouble(1).toFloat() * density

  /** A finger put down at the first point, moved through the others over [ms], lifted at the last. */
  fun touch(points: List<Pair<Float, Float>>, ms: Long) {
    val down = SystemClock.uptimeMillis()
    inject(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, points[0].first, points[0].second, 0))
    val moves = maxOf(1L, ms / FRAME_MS).toInt()
    for (i in 1..moves) {
      idle(ms / moves, 0)  // the finger is down for ms, as asked
      val t = i.toFloat() / moves * (points.size - 1)
      val a = points[t.toInt().coerceAtMost(points.size - 1)]
      val b = points[(t.toInt() + 1).coerceAtMost(points.size - 1)]
      val f = t - t.toInt()
      val x = a.first + (b.first - a.first) * f
      val y = a.second + (b.second - a.second) * f
      if (points.size > 1) inject(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0))
    }
    val last = points.last()
    inject(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, last.first, last.second, 0))
    out("touch ${points.joinToString(" ") { "(${(it.first / density).toInt()}, ${(it.second / density).toInt()})" }} over $ms ms")
  }

  private fun inject(event: MotionEvent) {
    event.source = InputDevice.SOURCE_TOUCHSCREEN
    InstrumentationRegistry.getInstrumentation().uiAutomation.injectInputEvent(event, true)
  }

  private fun key(step: JSONObject) {
    val code = KeyEvent.keyCodeFromString("KEYCODE_" + step.getString("key").uppercase())
    val words = step.optJSONArray("modifiers")?.let { m -> (0 until m.length()).map { m.getString(it) } } ?: emptyList()
    val meta = words.fold(0) { mask, word ->
      mask or when (word) {
        "shift" -> KeyEvent.META_SHIFT_ON or KeyEvent.META_SHIFT_LEFT_ON
        "alternate" -> KeyEvent.META_ALT_ON or KeyEvent.META_ALT_LEFT_ON
        "control" -> KeyEvent.META_CTRL_ON or KeyEvent.META_CTRL_LEFT_ON
        "command" -> KeyEvent.META_META_ON or KeyEvent.META_META_LEFT_ON
        else -> error("unknown modifier $word")
      }
    }
    val time = SystemClock.uptimeMillis()
    val handled = activity.window.decorView.dispatchKeyEvent(KeyEvent(time, time, KeyEvent.ACTION_DOWN, code, 0, meta))
    activity.window.decorView.dispatchKeyEvent(KeyEvent(time, time, KeyEvent.ACTION_UP, code, 0, meta))
    out("key ${(words + step.getString("key")).joinToString("+")} ${if (handled) "consumed" else "passed on"}")
  }

  private fun screenshot(step: JSONObject) {
    val file = File(step.getString("screenshot")).also { it.parentFile?.mkdirs() }
    // Every window (the activity, popups, overlays) drawn where it stands on the screen, in z-order.
    val metrics = activity.resources.displayMetrics
    val bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    for (window in WindowManagerGlobal.getInstance().windowViews.filter { it.isShown }) {
      val at = IntArray(2).also { window.getLocationOnScreen(it) }
      canvas.save()
      canvas.translate(at[0].toFloat(), at[1].toFloat())
      window.draw(canvas)
      canvas.restore()
    }
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    out("screenshot ${file.path} ${bitmap.width}x${bitmap.height}")
  }

  private fun strings(a: JSONArray) = Array(a.length()) { a.getString(it) }

  private fun sensorType(name: String) = Sensor::class.java.getField("TYPE_" + name.uppercase()).getInt(null)

  private fun sensorReading(step: JSONObject) {
    val sensor = sensors.getDefaultSensor(sensorType(step.getString("sensor"))) ?: error("no sensor ${step.getString("sensor")}")
    val values = step.getJSONArray("values").let { v -> FloatArray(v.length()) { v.getDouble(it).toFloat() } }
    shadowOf(sensors).sendSensorEventToListeners(
      SensorEventBuilder.newBuilder(sensor, values).setTimestamp(SystemClock.elapsedRealtimeNanos()).build())
    out("sensor ${step.getString("sensor")} ${values.toList()}")
  }

  private fun location(step: JSONObject) {
    val fix = Location(LocationManager.GPS_PROVIDER).apply {
      latitude = step.getJSONArray("location").getDouble(0)
      longitude = step.getJSONArray("location").getDouble(1)
      if (step.has("accuracy")) accuracy = step.getDouble("accuracy").toFloat()
      time = System.currentTimeMillis()
      elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    }
    shadowOf(activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(fix)
    out("location ${fix.latitude}, ${fix.longitude}${if (fix.hasAccuracy()) " ±${fix.accuracy} m" else ""}")
  }

  private fun notifications() {
    val active = (activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).activeNotifications
    if (active.isEmpty()) out("notifications none")
    for (n in active) {
      val extras = n.notification.extras
      val shown = linkedMapOf<String, Any?>("title" to extras.getCharSequence(Notification.EXTRA_TITLE)?.toString(),
        "text" to extras.getCharSequence(Notification.EXTRA_TEXT)?.toString(), "subtext" to extras.getCharSequence(Notification.EXTRA_SUB_TEXT)?.toString())
      if (extras.getInt(Notification.EXTRA_PROGRESS_MAX) > 0) shown["progress"] = "${extras.getInt(Notification.EXTRA_PROGRESS)}/${extras.getInt(Notification.EXTRA_PROGRESS_MAX)}"
      if (extras.getBoolean(Notification.EXTRA_SHOW_CHRONOMETER)) shown["chronometer"] = n.notification.`when`
      if (extras.getBoolean(Notification.EXTRA_CHRONOMETER_COUNT_DOWN)) shown["countDown"] = true
      out("notification ${n.id} ${json(shown)}")
    }
  }

  /** Creates and starts the services the app started, destroys those it (or they themselves) stopped. */
  @Suppress("UNCHECKED_CAST")
  private fun runServices() {
    val app = shadowOf(activity.application)
    while (true) services.remove((app.nextStoppedService ?: break).component!!.className)?.destroy()
    while (true) {
      val intent = app.nextStartedService ?: break
      services.getOrPut(intent.component!!.className) {
        Robolectric.buildService(Class.forName(intent.component!!.className) as Class<Service>, intent).create()
      }.startCommand(0, ++startId)
    }
    services.values.removeAll { controller -> shadowOf(controller.get()).isStoppedBySelf.also { if (it) controller.destroy() } }
  }

  private fun px(dp: Double) = if (dp < 0) ViewGroup.LayoutParams.MATCH_PARENT else (dp * density).toInt()

  companion object {
    const val FRAME_MS = 16L

    fun json(value: Any?): String = when (value) {
      null -> "null"
      is Map<*, *> -> JSONObject(value).toString()
      is List<*> -> JSONArray(value).toString()
      is String -> JSONObject.quote(value)
      else -> value.toString()
    }

    fun JSONObject.toMap(): Map<String, Any?> = keys().asSequence().associateWith { plain(get(it)) }

    private fun plain(value: Any?): Any? = when (value) {
      JSONObject.NULL -> null
      is JSONObject -> value.toMap()
      is JSONArray -> (0 until value.length()).map { plain(value.get(it)) }
      is Number -> value.toDouble()
      else -> value
    }
  }
}
