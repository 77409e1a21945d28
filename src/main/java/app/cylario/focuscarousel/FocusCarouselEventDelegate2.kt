/*
 * When a property is delegated to it, creates an EventHandle named after that property and records
 * the name in the builder scope.
 */
package app.cylario.focuscarousel

import expo.modules.kotlin.views.ComposeViewBuilderScope
import expo.modules.kotlin.views.EventHandle
import kotlin.properties.PropertyDelegateProvider
import kotlin.reflect.KProperty

class FocusCarouselEventDelegate2<T>(
  private val scope: ComposeViewBuilderScope,
  private val coalescingKey: ((T) -> Short)?
) : PropertyDelegateProvider<Any?, EventHandle<T>> {
  override fun provideDelegate(
    thisRef: Any?,
    property: KProperty<*>
  ): EventHandle<T> {
    // The scope learns the name first. The handle is then built with that name and the optional
    // coalescing key.
    scope.eventNames.add(property.name)
    return EventHandle<T>(property.name, coalescingKey)
  }
}
