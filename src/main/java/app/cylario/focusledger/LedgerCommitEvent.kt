package app.cylario.focusledger

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

/** Record form of a committed cell value. */
class LedgerCommitEvent(
    @Field val key: String = "",
    @Field val field: String = "",
    @Field val value: Double = 0.0,
) : Record
