/*
 * Turns a `by`-delegated property into a named event: Kotlin calls provideDelegate once, when the
 * property is initialized, which records the property's name on the shared builder scope and
 * returns that event's handle.
 */
package app.cylario.focuscarousel

import expo.modules.kotlin.views.ComposeViewBuilderScope
import expo.modules.kotlin.views.EventHandle
import kotlin.properties.PropertyDelegateProvider
import kotlin.reflect.KProperty

class FocusCarouselEventDelegate<EventType, EventPayloadType : Any>(private val viewBuilderScope: ComposeViewBuilderScope, private val coalescingKey: ((EventPayloadType) -> String)?) : PropertyDelegateProvider<Any?, EventHandle<EventType>> {
  /**
   * The `provideDelegate` Kotlin operator displayed as part of the `by` clause used for delegating
   * property functionalities.
   */
  override operator fun provideDelegate(thisRef: Any?, property: KProperty<*>): EventHandle<EventType> {
    viewBuilderScope.eventNames.add(property.name)
    // The same property name both registers and identifies the event, and the coalescing key
    // function passes through unchanged, possibly null.
    return EventHandle(property.name, coalescingKey)
  }
}
