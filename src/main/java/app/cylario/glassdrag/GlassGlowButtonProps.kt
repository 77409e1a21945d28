/*
 * Props of the GlassGlowButtonView Compose view: the shell's corner, sink and tint, its shadow and
 * the touch glow. Sizes are in dp, the tint animation in seconds.
 */
package app.cylario.glassdrag

import expo.modules.kotlin.views.ComposeProps

/** Every field has a default, so the view can be created before any prop arrives. */
data class GlassGlowButtonProps(
    val cornerRadius: Double = 16.0,
    /** Scale of the whole button while pressed. */
    val pressScale: Double = 0.96,
    /** Fill colour; null leaves the glass clear. */
    val tint: android.graphics.Color? = null,
    val tintAnimationDuration: Double = 0.25,
    val shadowOpacity: Double = 0.3,
    val shadowRadius: Double = 12.0,
    val shadowOffsetY: Double = 4.0,
    val glowDiameter: Double = 160.0,
    val glowOpacity: Double = 0.4,
) : ComposeProps
