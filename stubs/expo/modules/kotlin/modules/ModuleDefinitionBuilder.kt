/*
 * Stand-in for Expo's runtime: collects what a module's definition declares (name, constants,
 * functions, events, views, teardown) for the host that plays the JavaScript side.
 */
@file:Suppress("FunctionName")

package expo.modules.kotlin.modules

import android.view.View
import expo.modules.kotlin.functions.FunctionDefinition
import expo.modules.kotlin.views.ClassViewDefinition
import expo.modules.kotlin.views.ComposeProps
import expo.modules.kotlin.views.ComposeViewDefinition
import expo.modules.kotlin.views.ViewDefinition
import kotlin.reflect.KClass

class ModuleDefinitionData(
  val name: String,
  val constants: Map<String, () -> Any?>,
  val functions: Map<String, FunctionDefinition>,
  val eventNames: List<String>,
  val views: List<ViewDefinition>,
  val onDestroy: List<() -> Unit>,
)

class ModuleDefinitionBuilder {
  private var name = ""
  private val constants = LinkedHashMap<String, () -> Any?>()
  @PublishedApi internal val functions = LinkedHashMap<String, FunctionDefinition>()
  private val eventNames = mutableListOf<String>()
  @PublishedApi internal val views = mutableListOf<ViewDefinition>()
  private val onDestroy = mutableListOf<() -> Unit>()

  fun Name(name: String) {
    this.name = name
  }

  fun Constant(name: String, body: () -> Any?) {
    constants[name] = body
  }

  fun Events(vararg names: String) {
    eventNames += names
  }

  fun OnDestroy(body: () -> Unit) {
    onDestroy += body
  }

  // Functions with parameters are member extensions of Module (Module.kt), found after these, so that a
  // lambda without parameters picks these.
  fun <R> Function(name: String, body: () -> R) = add(name, false, emptyList()) { body() }


  fun <R> AsyncFunction(name: String, body: () -> R) = add(name, true, emptyList()) { body() }


  @PublishedApi
  internal fun add(name: String, async: Boolean, types: List<kotlin.reflect.KType>, body: (List<Any?>) -> Any?) =
    FunctionDefinition(name, async, types, body).also { functions[name] = it }

  /** A class view: the host builds [V] with (Context, AppContext) and sets its props one by one. */
  fun <V : View> View(viewClass: KClass<V>, body: ClassViewDefinition<V>.() -> Unit) {
    views += ClassViewDefinition(viewClass).apply(body)
  }

  /** A Compose view: the host hosts its Content with props built from the JavaScript map. */
  inline fun <reified P : ComposeProps> View(name: String, noinline body: ComposeViewDefinition<P>.() -> Unit) {
    views += ComposeViewDefinition(name, P::class).apply(body)
  }

  fun build() = ModuleDefinitionData(name, constants, functions, eventNames, views, onDestroy)
}
