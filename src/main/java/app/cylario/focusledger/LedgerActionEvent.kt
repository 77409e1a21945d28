package app.cylario.focusledger

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

/** Record form of a ledger action. */
class LedgerActionEvent(
    @Field val action: String = "",
    @Field val member: Int? = null,
    @Field val key: String? = null,
    @Field val figures: LedgerFiguresRecord? = null,
) : Record
