/*
 * Holds at most one pending selection request, and a new request replaces the old one. take
 * releases the request once, clearing it, when its row is the active row or the next row.
 */
package app.cylario.focusledger

class LedgerSelection {
    private var pending: LedgerSelectionRequest? = null

    fun request(request: LedgerSelectionRequest) {
        pending = request
    }

    fun clear() {
        pending = null
    }

    /**
     * Hands over the pending request once its row exists and is the active or the next row.
     * Returns null while it waits; a request whose row is gone and not in [knownKeys] is
     * dropped.
     */
    fun take(
        activeKey: String?,
        rows: List<LedgerRow>,
        knownKeys: List<String>? = null
    ): LedgerSelectionRequest? {
        val request = pending ?: return null
        val row = rows.firstOrNull { it.key == request.cell.key } ?: run {
            // Without knownKeys, any missing row drops the request. With knownKeys, a key that is
            // still known keeps it waiting.
            if (knownKeys == null || request.cell.key !in knownKeys) pending = null
            return null
        }
        val followLiveRow = activeKey == request.cell.key || row.tone == LedgerTone.NEXT
        if (!followLiveRow) return null
        pending = null
        return request
    }
}
