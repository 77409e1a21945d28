package app.cylario.focusledger

/**
 * The labels the ledger shows, passed in as one prop set. [expand] is optional -- null means
 * the sheet does not offer one.
 */
data class LedgerCopy(
    val columnSet: String,
    val columnLoad: String,
    val columnReps: String,
    val kg: String,
    val repsUnit: String,
    val noLoad: String,
    val added: String,
    val next: String,
    val done: String,
    val recorded: String,
    val warmup: String,
    val now: String,
    val collapse: String,
    val expand: String?,
    val delete: String,
    val howTo: String,
)
