package app.cylario.focuscarousel

// Layout constants of a focus field.
object FocusFieldMetrics {
    /**
     * Float constants for a focus field's width, vertical padding, figure sizes and dimmed value.
     */
    const val WIDTH = 172f
    const val PAD_Y = 8f
    const val FIGURE = 56f
    const val FIGURE_LINE = 71f
    const val DIMMED = 0.35f
}
