/*
 * Captures the layout-defining parts of a ledger state. As a data class, two signatures are equal
 * only when all six parts match.
 */
package app.cylario.focusledger

/**
 * The parts of a ledger state that define its layout: the editable row keys, the stage, the
 * active pair, the big key, the current warm-up and the rest.
 */
data class LedgerSignature(
    val keys: List<String>,
    val stage: LedgerStage,
    val active: Int?,
    val bigKey: String?,
    val warmCurrent: Int?,
    val restId: String?
) {
    /**
     * Reads only the editable rows' keys and the indices or ids of the optional parts, each null
     * when its part is absent.
     */
    constructor(state: LedgerState) : this(
        keys = state.editableRows.map { it.key },
        stage = state.stage,
        active = state.pair?.active,
        bigKey = state.bigKey,
        warmCurrent = state.warm?.current,
        restId = state.rest?.id
    )
}
