package app.cylario.programdaypager

import expo.modules.kotlin.views.ComposeProps

/** Props for the exercise list: blocks and palette as JSON, plus the layout direction. */
data class ProgramExerciseListProps(
    val blocksJson: String = "[]",
    val paletteJson: String = "{}",
    val rtl: Boolean = true
) : ComposeProps
