/*
 * Stand-in for Expo's runtime: gives a class view the style props React Native's CSS would set on
 * it; here the plain ones: backgroundColor (a colour) and opacity.
 */
@file:Suppress("FunctionName")

package expo.modules.kotlin.views.decorators

import android.graphics.Color
import android.view.View
import expo.modules.kotlin.views.ClassViewDefinition

fun <V : View> ClassViewDefinition<V>.UseCSSProps() {
  Prop("backgroundColor") { view: V, color: Color? -> view.setBackgroundColor(color?.toArgb() ?: 0) }
  Prop("opacity") { view: V, opacity: Float? -> view.alpha = opacity ?: 1f }
}
