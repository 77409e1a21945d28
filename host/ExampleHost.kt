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
 */
package app.cylario.host

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.Choreographer
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.InfiniteAnimationPolicy
import androidx.compose.ui.platform.compositionContext
import androidx.compose.ui.platform.createLifecycleAwareWindowRecomposer
import androidx.test.platform.app.InstrumentationRegistry
import expo.modules.core.interfaces.Package
import expo.modules.interfaces.permissions.ContextPermissions
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinitionData
import expo.modules.kotlin.views.ViewDefinition
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import kotlinx.coroutines.awaitCancellation
import kotlin.coroutines.ContinuationInterceptor
import java.io.File
import java.time.Duration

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

/**
 * Robolectric runs each frame a composition asks for at once, moving the clock, so an endless animation (a
 * popup's position polling, a pulse) would never let the main looper idle: the views' compositions hold
 * such animations at their first frame.
 */
private object NoEndlessAnimations : InfiniteAnimationPolicy {
  override suspend fun <R> onInfiniteOperation(block: suspend () -> R): R = awaitCancellation()
}

/** The JavaScript side and the app around the modules: what the tests drive too. */
class Host(val out: (String) -> Unit = ::println) {
  init {
    // Robolectric empties the main looper between tests: Compose's main dispatcher, whose wake-up an earlier
    // test posted and lost, would wait for it forever. It is woken again (it runs what it holds, if anything).
    val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
    fun field(name: String) = AndroidUiDispatcher::class.java.getDeclaredField(name).apply { isAccessible = true }.get(dispatcher)
    if (field("scheduledTrampolineDispatch") == true) Handler(Looper.getMainLooper()).post(field("dispatchCallback") as Runnable)
    if (field("scheduledFrameDispatch") == true) dispatcher.choreographer.postFrameCallback(field("dispatchCallback") as Choreographer.FrameCallback)
  }
  val activity: ComponentActivity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
  val root = FrameLayout(activity).also {
    activity.setContentView(it)
    it.compositionContext = it.createLifecycleAwareWindowRecomposer(NoEndlessAnimations)
  }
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
  )

  fun step(step: JSONObject) {
    val key = steps.keys.firstOrNull { step.has(it) } ?: error("unknown step $step")
    steps.getValue(key)(step)
    idle(0)
  }

  /** Runs what is due on the main thread, then lets [ms] pass (at least a few frames). */
  fun idle(ms: Long) {
    val looper = shadowOf(Looper.getMainLooper())
    looper.idle()
    var left = maxOf(ms, 3 * FRAME_MS)
    while (left > 0) {
      looper.idleFor(Duration.ofMillis(minOf(FRAME_MS, left)))
      left -= FRAME_MS
    }
  }

  private fun call(step: JSONObject) {
    val (_, definition) = modules[step.getString("module")] ?: error("no module ${step.getString("module")}")
    val label = "${definition.name}.${step.optString("call", step.optString("constant"))}"
    if (step.has("constant")) {
      out("$label = ${json(definition.constants.getValue(step.getString("constant"))())}")
      return
    }
    val args = step.optJSONArray("args")?.let { JSONObject(mapOf("a" to it)).toMap()["a"] as List<*> } ?: emptyList<Any?>()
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
      // A hold also lets real time pass: Compose's gesture timeouts (the long press) wait on the real clock.
      if (points.size == 1) Thread.sleep(ms / moves)
      idle(ms / moves)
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
