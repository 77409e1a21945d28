/*
 * Stand-in for Expo's runtime: Compose views. A module declares one with View<P>(name) { val onX by
 * Event<T>(); Content { props -> ... } }. The host gets an Android view hosting Content(props);
 * props are built from the JavaScript map through the props class's constructor defaults, and new
 * props recompose. onX(payload) inside Content hands the payload, as JavaScript sees it, to the host.
 */
@file:Suppress("FunctionName")

package expo.modules.kotlin.views

import android.content.Context
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.AbstractComposeView
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.JsValues
import kotlin.properties.PropertyDelegateProvider
import kotlin.reflect.KClass
import kotlin.reflect.KProperty

interface ComposeProps

class EventHandle<T>(val name: String, val coalescingKey: ((Nothing) -> Any?)? = null) {
  operator fun getValue(thisRef: Any?, property: KProperty<*>) = this
}

open class ComposeViewBuilderScope {
  val eventNames = mutableListOf<String>()

  fun <T> Event() = PropertyDelegateProvider<Any?, EventHandle<T>> { _, property ->
    eventNames.add(property.name)
    EventHandle(property.name)
  }
}

class FunctionalComposableScope(val view: View, val appContext: AppContext) {
  operator fun <T> EventHandle<T>.invoke(payload: T) {
    appContext.emit(view, name, JsValues.toJs(payload))
  }
}

class ComposeViewDefinition<P : ComposeProps>(
  override val name: String,
  private val propsClass: KClass<P>,
) : ComposeViewBuilderScope(), ViewDefinition {
  private var content: @Composable FunctionalComposableScope.(P) -> Unit = {}

  fun Content(body: @Composable FunctionalComposableScope.(P) -> Unit) {
    content = body
  }

  override fun create(context: Context, appContext: AppContext): View = Host(context, appContext)

  override fun setProps(view: View, props: Map<String, Any?>) = (view as ComposeViewDefinition<*>.Host).update(props)

  inner class Host(context: Context, appContext: AppContext) : AbstractComposeView(context) {
    private val values = LinkedHashMap<String, Any?>()
    private var props by mutableStateOf(JsValues.construct(propsClass, values))
    private val scope = FunctionalComposableScope(this, appContext)

    fun update(changed: Map<String, Any?>) {
      values.putAll(changed)
      props = JsValues.construct(propsClass, values)
    }

    @Composable
    override fun Content() = content(scope, props)
  }
}
