/*
 * The stages a ledger state can be in, recorded in its signature.
 */
package app.cylario.focusledger

enum class LedgerStage { WARMUP, SETS, OFFER }
