/*
 * Supplies an EventHandle for a delegated property. The property's name serves as the event name
 * and is added to the scope's event names.
 */
package app.cylario.focuscarousel

import expo.modules.kotlin.views.ComposeViewBuilderScope
import expo.modules.kotlin.views.EventHandle
import kotlin.properties.PropertyDelegateProvider
import kotlin.reflect.KProperty

class FocusCarouselEventDelegate10<T>(
  private val scope: ComposeViewBuilderScope,
  private val coalescingKey: ((T) -> Short)?
) : PropertyDelegateProvider<Any?, EventHandle<T>> {
  override fun provideDelegate(
    thisRef: Any?,
    property: KProperty<*>
  ): EventHandle<T> {
    // Registration happens when the delegate is bound. The handle gets the same name and the given
    // coalescingKey, which may be null.
    scope.eventNames.add(property.name)
    return EventHandle<T>(property.name, coalescingKey)
  }
}
