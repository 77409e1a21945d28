package app.cylario.focusledger

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

/** The figures as they arrive from JS. */
class LedgerFiguresRecord(
    @Field val load: Double? = null,
    @Field val reps: Double? = null,
) : Record
