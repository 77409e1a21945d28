/*
 * Props for a value figure: number, decimals, unit, size and hidden flag, each with a default.
 */
package app.cylario.valuedial

import expo.modules.kotlin.views.ComposeProps

data class ValueFigureProps(
    val value: Double = 0.0,
    val decimals: Int = 0,
    val unit: String = "",
    val size: Double = 56.0,
    val hidden: Boolean = false,
) : ComposeProps
