/*
 * Supplies an EventHandle for a delegated property. The event is named after the property, and
 * that name is registered with the view builder scope.
 */
package app.cylario.focuscarousel

import expo.modules.kotlin.views.ComposeViewBuilderScope
import expo.modules.kotlin.views.EventHandle
import kotlin.properties.PropertyDelegateProvider
import kotlin.reflect.KProperty

class FocusCarouselEventDelegate1<T>(
  private val scope: ComposeViewBuilderScope,
  private val coalescingKey: ((T) -> Short)?
) : PropertyDelegateProvider<Any?, EventHandle<T>> {
  override fun provideDelegate(
    thisRef: Any?,
    property: KProperty<*>
  ): EventHandle<T> {
    // The name is recorded before the handle is built. A null coalescingKey is passed through as
    // is.
    scope.eventNames.add(property.name)
    return EventHandle<T>(property.name, coalescingKey)
  }
}
