/*
 * Turns a delegated property declaration into an EventHandle. The name is taken from the property
 * and registered with the view builder scope.
 */
package app.cylario.focuscarousel

import expo.modules.kotlin.views.ComposeViewBuilderScope
import expo.modules.kotlin.views.EventHandle
import kotlin.properties.PropertyDelegateProvider
import kotlin.reflect.KProperty

class FocusCarouselEventDelegate3<T>(
  private val scope: ComposeViewBuilderScope,
  private val coalescingKey: ((T) -> Short)?
) : PropertyDelegateProvider<Any?, EventHandle<T>> {
  override fun provideDelegate(
    thisRef: Any?,
    property: KProperty<*>
  ): EventHandle<T> {
    // Adding the name to eventNames happens once per binding, before the handle with the given
    // coalescingKey is returned.
    scope.eventNames.add(property.name)
    return EventHandle<T>(property.name, coalescingKey)
  }
}
