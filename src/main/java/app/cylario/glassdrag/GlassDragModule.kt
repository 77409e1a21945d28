/*
 * Registers the Expo module "GlassDrag" with one Compose view, GlassGlowButtonView: the glass
 * button whose glow follows the finger. Presses report pressed true and false, and a release
 * activates.
 */
package app.cylario.glassdrag

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class GlassDragModule : Module() {
    override fun definition() = ModuleDefinition {
        Name("GlassDrag")

        View<GlassGlowButtonProps>("GlassGlowButtonView") {
            val onPressChange by Event<PressChangeEvent>()
            // Activation carries no data, so it sends an empty record.
            val onActivate by Event<EmptyEvent>()

            Content { props ->
                GlassGlowButton(
                    props,
                    { onActivate(EmptyEvent()) },
                    { pressed -> onPressChange(PressChangeEvent(pressed)) },
                ) { }
            }
        }
    }
}
