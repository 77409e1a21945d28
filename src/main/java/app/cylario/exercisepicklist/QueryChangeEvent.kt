package app.cylario.exercisepicklist

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

// Event payloads.

class QueryChangeEvent(@Field val query: String = "") : Record
