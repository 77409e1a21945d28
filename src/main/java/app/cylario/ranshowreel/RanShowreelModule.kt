/*
 * Exposes a native module named RanShowreel to JavaScript. It offers two timing constants, the
 * claim, finish and dismiss calls, which run on the main queue and hand their work to
 * ShowreelOverlay, and a synchronous setEnabled.
 */
package app.cylario.ranshowreel

import expo.modules.kotlin.Promise
import expo.modules.kotlin.functions.Queues
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class RanShowreelModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("RanShowreel")

    Constant("scoreMs") { 2000.0 }
    Constant("exitMs") { 420.0 }

    AsyncFunction("claim") { ShowreelOverlay.claim(appContext.currentActivity) }.runOnQueue(Queues.MAIN)

    // The promise resolves only when ShowreelOverlay.finish invokes the callback, so JavaScript
    // awaits that completion rather than the call's return.
    AsyncFunction("finish") { promise: Promise ->
      ShowreelOverlay.finish { promise.resolve(null) }
    }.runOnQueue(Queues.MAIN)

    AsyncFunction("dismiss") {
      ShowreelOverlay.dismiss()
    }.runOnQueue(Queues.MAIN)

    // Runs synchronously, and it does nothing when reactContext is null.
    Function("setEnabled") { enabled: Boolean ->
      appContext.reactContext?.let { ShowreelOverlay.setEnabled(it, enabled) }
    }
  }
}
