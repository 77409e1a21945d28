package app.cylario.focusledger

/** Events the ledger sends out. */
interface LedgerEvents {
    /** The keypad session confirmed a value. */
    fun commit(key: String, field: String, value: Double)

    /** The keypad opened or closed. */
    fun editing(editing: Boolean)

    /** A status-row action was tapped. */
    fun action(action: LedgerAction)

    /** The rendered card grew or shrank. */
    fun height(height: Double)

    /** A payload had no parseable figure. */
    fun decodeFailure()
}
