package app.cylario.valuedial

import expo.modules.kotlin.records.Record

/** An event with no payload. */
internal class EmptyEvent : Record
