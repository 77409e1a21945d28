/*
 * Stand-in for Expo's runtime: the event delegates of a class view. The event is named after the
 * property; calling it hands the payload, as JavaScript sees it, to the host with the view.
 */
package expo.modules.kotlin.viewevent

import expo.modules.kotlin.JsValues
import expo.modules.kotlin.views.ExpoView
import kotlin.reflect.KProperty

open class EventDispatcher<T> {
  operator fun getValue(thisRef: ExpoView, property: KProperty<*>) = ViewEventCallback<T>(property.name, thisRef)
}

class MapEventDispatcher : EventDispatcher<Map<String, Any?>>()

class ViewEventCallback<T>(private val name: String, private val view: ExpoView) {
  operator fun invoke(payload: T) {
    view.appContext.emit(view, name, JsValues.toJs(payload))
  }
}
