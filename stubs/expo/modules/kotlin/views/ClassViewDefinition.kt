/*
 * Stand-in for Expo's runtime: a view declared by its class (an ExpoView taking (Context,
 * AppContext)), with its events and props; each prop value is converted to the setter's type.
 */
@file:Suppress("FunctionName")

package expo.modules.kotlin.views

import android.content.Context
import android.view.View
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.JsValues
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlin.reflect.typeOf

class ClassViewDefinition<V : View>(private val viewClass: KClass<V>) : ViewDefinition {
  override val name: String = viewClass.java.simpleName
  val eventNames = mutableListOf<String>()
  @PublishedApi internal val props = LinkedHashMap<String, Pair<KType, (V, Any?) -> Unit>>()

  fun Events(vararg names: String) {
    eventNames += names
  }

  @Suppress("UNCHECKED_CAST")
  inline fun <reified T> Prop(name: String, noinline body: (V, T) -> Unit) {
    props[name] = typeOf<T>() to { view, value -> body(view, value as T) }
  }

  override fun create(context: Context, appContext: AppContext): View =
    viewClass.java.getConstructor(Context::class.java, AppContext::class.java).newInstance(context, appContext)

  @Suppress("UNCHECKED_CAST")
  override fun setProps(view: View, props: Map<String, Any?>) {
    for ((key, value) in props) {
      val (type, setter) = this.props[key] ?: continue
      setter(view as V, JsValues.convert(value, type))
    }
  }
}
