package app.cylario.valuedial

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

/** Carries the committed [value] to JS. */
internal class RulerCommitEvent(@Field val value: Double = 0.0) : Record
