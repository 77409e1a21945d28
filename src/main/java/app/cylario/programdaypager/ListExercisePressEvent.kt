package app.cylario.programdaypager

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

/** A tapped exercise's event payload: `{ exerciseId }`. */
internal class ListExercisePressEvent(@Field val exerciseId: String = "") : Record
