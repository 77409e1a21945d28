package app.cylario.glassmenu

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

/** Event payload: the button's press state changed. */
data class PressChangeEvent(
  /** true when pressed, false when released */
  @Field val pressed: Boolean = false,
) : Record
