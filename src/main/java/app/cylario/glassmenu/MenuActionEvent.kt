package app.cylario.glassmenu

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

/** Event payload: the id of the menu action the user picked. */
data class MenuActionEvent(
  @Field val id: String = "",
) : Record
