/*
 * Stand-in for Expo's runtime: the base of every native module. The host creates the module, gives
 * it its AppContext and reads its definition; sendEvent hands an event to the JavaScript side.
 */
package expo.modules.kotlin.modules

import expo.modules.kotlin.AppContext
import expo.modules.kotlin.JsValues
import kotlin.reflect.typeOf

@Suppress("FunctionName", "UNCHECKED_CAST")
abstract class Module {
  lateinit var appContext: AppContext

  abstract fun definition(): ModuleDefinitionData

  fun sendEvent(name: String, body: Map<String, Any?>? = null) {
    appContext.emit(this, name, JsValues.toJs(body))
  }

  inline fun <reified P0, R> ModuleDefinitionBuilder.Function(name: String, noinline body: (P0) -> R) =
    add(name, false, listOf(typeOf<P0>())) { body(it[0] as P0) }

  inline fun <reified P0, reified P1, R> ModuleDefinitionBuilder.Function(name: String, noinline body: (P0, P1) -> R) =
    add(name, false, listOf(typeOf<P0>(), typeOf<P1>())) { body(it[0] as P0, it[1] as P1) }

  inline fun <reified P0, R> ModuleDefinitionBuilder.AsyncFunction(name: String, noinline body: (P0) -> R) =
    add(name, true, listOf(typeOf<P0>())) { body(it[0] as P0) }

  inline fun <reified P0, reified P1, R> ModuleDefinitionBuilder.AsyncFunction(name: String, noinline body: (P0, P1) -> R) =
    add(name, true, listOf(typeOf<P0>(), typeOf<P1>())) { body(it[0] as P0, it[1] as P1) }
}

@Suppress("FunctionName", "UnusedReceiverParameter")
fun Module.ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit): ModuleDefinitionData =
  ModuleDefinitionBuilder().apply(block).build()
