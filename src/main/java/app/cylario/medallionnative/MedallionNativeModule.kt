/*
 * Registers the Expo module "MedallionNative" with its one Compose view, MedallionCoinView, whose
 * content is medallionCoinContent. The app's context goes to MedallionTextureCache so that texture
 * strings naming bundled drawables resolve.
 */
package app.cylario.medallionnative

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class MedallionNativeModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("MedallionNative")
    MedallionTextureCache.context = appContext.reactContext

    View<MedallionCoinProps>("MedallionCoinView") {
      Content(medallionCoinContent)
    }
  }
}
