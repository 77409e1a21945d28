/*
 * Exposes the DevKeyCommand view to JavaScript. The view takes its shortcuts as a JSON string prop
 * and reports matches through onKeyCommand.
 */
package app.cylario.devkeycommand

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class DevKeyCommandModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("DevKeyCommand")
    Constant("hasKeyCommandView") { true }

    View(DevKeyCommandView::class) {
      Events("onKeyCommand")
      Prop("shortcutsJson") { view: DevKeyCommandView, json: String ->
        view.setShortcuts(json)
      }
    }
  }
}
