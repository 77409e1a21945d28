/*
 * Stand-in for Expo's runtime: what the host needs of a view a module declares: its name, a way to
 * create it for a context, and a way to hand it JavaScript props (only the changed keys).
 */
package expo.modules.kotlin.views

import android.content.Context
import android.view.View
import expo.modules.kotlin.AppContext

sealed interface ViewDefinition {
  val name: String

  fun create(context: Context, appContext: AppContext): View

  fun setProps(view: View, props: Map<String, Any?>)
}
