package app.cylario.programdaypager

import expo.modules.kotlin.views.ComposeProps

/**
 * Compose props for the native day-pager view. Page and palette payloads cross the bridge as
 * JSON strings; the selected tab is a plain prop.
 */
data class ProgramDayPagerProps(
  val pagesJson: String = "[]",
  val paletteJson: String = "{}",
  val selectedId: String = "",
  val rtl: Boolean = true,
  val reduceMotion: Boolean = false,
) : ComposeProps
