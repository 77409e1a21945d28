/*
 * Stand-in for Expo's runtime: one function a module exposes. The host calls it with JavaScript
 * values; they are converted to the declared parameter types, and a last Promise parameter is the
 * host's own promise, which the function settles itself. Any other result resolves the promise,
 * and a throw rejects it.
 */
package expo.modules.kotlin.functions

import android.os.Handler
import android.os.Looper
import expo.modules.kotlin.JsValues
import expo.modules.kotlin.Promise
import kotlin.reflect.KType

class FunctionDefinition(
  val name: String,
  val async: Boolean,
  private val types: List<KType>,
  private val body: (List<Any?>) -> Any?,
) {
  private var queue = Queues.DEFAULT

  fun runOnQueue(queue: Queues) = apply { this.queue = queue }

  fun call(args: List<Any?>, promise: Promise) {
    if (queue == Queues.MAIN && Looper.myLooper() != Looper.getMainLooper()) {
      Handler(Looper.getMainLooper()).post { call(args, promise) }
      return
    }
    val takesPromise = types.lastOrNull()?.classifier == Promise::class
    try {
      val converted = types.mapIndexed { i, type ->
        if (takesPromise && i == types.lastIndex) promise else JsValues.convert(args.getOrNull(i), type)
      }
      val result = body(converted)
      if (!takesPromise) promise.resolve(JsValues.toJs(result))
    } catch (e: Exception) {
      promise.reject("ERR_UNEXPECTED", e.message ?: e.toString(), e)
    }
  }
}
