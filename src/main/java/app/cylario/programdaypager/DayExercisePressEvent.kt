package app.cylario.programdaypager

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

// Press on an exercise row.
class DayExercisePressEvent(
  @Field val dayId: String = "",
  @Field val exerciseId: String = "",
) : Record
