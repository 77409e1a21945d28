package app.cylario.focusledger

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

/// Event payload carrying a measured height.
class LedgerHeightEvent(
    @Field
    val height: Double = 0.0,
) : Record
