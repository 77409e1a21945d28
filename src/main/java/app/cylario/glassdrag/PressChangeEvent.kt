package app.cylario.glassdrag

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

/** Whether the button is pressed. */
internal class PressChangeEvent(@Field val pressed: Boolean = false) : Record
