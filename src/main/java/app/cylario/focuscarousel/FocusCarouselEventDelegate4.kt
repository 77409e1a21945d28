/*
 * Provides an EventHandle for each property delegated to it. The event name comes from the
 * property and is registered in the scope's eventNames.
 */
package app.cylario.focuscarousel

import expo.modules.kotlin.views.ComposeViewBuilderScope
import expo.modules.kotlin.views.EventHandle
import kotlin.properties.PropertyDelegateProvider
import kotlin.reflect.KProperty

class FocusCarouselEventDelegate4<T>(
  private val scope: ComposeViewBuilderScope,
  private val coalescingKey: ((T) -> Short)?
) : PropertyDelegateProvider<Any?, EventHandle<T>> {
  override fun provideDelegate(
    thisRef: Any?,
    property: KProperty<*>
  ): EventHandle<T> {
    // The name is registered first. The returned handle carries the same name and the
    // coalescingKey, which may be null.
    scope.eventNames.add(property.name)
    return EventHandle<T>(property.name, coalescingKey)
  }
}
