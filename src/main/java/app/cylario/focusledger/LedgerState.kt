/*
 * Holds one decoded snapshot of the ledger screen and answers three questions about it: where the
 * keypad opens, which cell comes after another, and whether reps must be asked for before a log.
 * decode is the only way in from text. It runs parse, which builds each nested type through small
 * helpers, and turns any failure into null. The query methods read editableRows, so in the warm-up
 * they work on warm's rows and in other stages on the main rows. Outside the warm-up, bigKey picks
 * the current row. Nothing is kept between calls, and pending values come in as a LedgerPending
 * argument.
 */
package app.cylario.focusledger

import org.json.JSONArray
import org.json.JSONObject

// Decoded from JSON with org.json. Unknown keys are ignored; an unknown
// value for stage or tone fails the whole decode.

data class LedgerState(
    val stage: LedgerStage,
    val title: String,
    val meta: String,
    val lastTime: String?,
    val count: String,

    val pair: LedgerPair?,
    val warm: LedgerWarm?,
    val rest: LedgerRest?,

    val rows: List<LedgerRow>,
    val receiptRows: List<LedgerRow>?,
    val walk: List<LedgerWalkRow>?,
    /** Which row the keypad opens on outside the warm-up. */
    val bigKey: String?,

    val foot: LedgerFoot,
    val copy: LedgerCopy,
) {
    /** The warm-up's rows during the warm-up, the main rows otherwise. */
    val editableRows: List<LedgerRow>
        get() = if (stage == LedgerStage.WARMUP) warm?.rows ?: emptyList() else rows

    /** The reps cell to ask for before a log, when nothing above zero
     *  is pending or stored for it yet. */
    fun repsToAsk(pending: LedgerPending = LedgerPending()): LedgerCell? {
        // The check applies only in the sets stage while the footer's main action is the log
        // action, so every other stage or action returns null.
        if (stage == LedgerStage.SETS && foot.primaryAction == "log") {
            // With no current row there is no cell to ask about, so the method returns null.
            val key = bigKey ?: return null
            val cell = LedgerCell(key, LedgerField.REPS)
            // A missing pending or stored value counts as 0.0. A value of 0.0 or null returns the
            // cell, while 8.0 lets the log go ahead and returns null.
            if ((pending.value(cell, rows) ?: 0.0) <= 0.0) return cell
        }
        return null
    }

    /** The cell after `after`, in the walk's order when there is one,
     *  otherwise in the editable rows' order. */
    fun nextCell(after: LedgerCell): LedgerCell? {
        // The warm-up always uses its own rows, even when a walk is present, because the walk's
        // keys belong to the main sets.
        val order =
            when {
                stage == LedgerStage.WARMUP -> editableRows.map { it.key }
                walk != null -> walk.map { it.key }
                else -> editableRows.map { it.key }
            }
        // Picking the next key from this order is left to LedgerEditor.next, so this method only
        // chooses which order applies.
        return LedgerEditor.next(after, order)
    }

    /** Where the keypad opens: the current row's load (or reps, if the
     *  row takes no load). Null when that row is not among the editable
     *  rows. */
    fun keypadCell(remembered: LedgerCell? = null): LedgerCell? {
        // In the warm-up the row comes from the current index, and outside it from bigKey.
        val key =
            if (stage == LedgerStage.WARMUP) {
                // If warm is null, the index becomes -1, and getOrNull also gives null for an
                // index out of range, so either case leads to a null result below.
                editableRows.getOrNull(warm?.current ?: -1)?.key
            } else {
                bigKey
            }
        // Outside the warm-up, a bigKey that names none of the rows ends here with null rather
        // than building a cell for an unknown row.
        val row = editableRows.firstOrNull { it.key == key } ?: return null
        // A remembered cell on the same row keeps its field.
        if (remembered?.key == row.key) return remembered
        // A row with takesLoad false has no load to enter, so the keypad opens on its reps
        // instead.
        return LedgerCell(row.key, if (row.takesLoad) LedgerField.LOAD else LedgerField.REPS)
    }

    companion object {
        /**
         * Bad JSON text, a missing required key or a wrong value type all become null instead of
         * an exception, so callers must handle a failed decode.
         */
        fun decode(json: String): LedgerState? =
            runCatching { parse(JSONObject(json)) }.getOrNull()

        private fun parse(o: JSONObject): LedgerState =
            LedgerState(
                stage =
                    when (o.getString("stage")) {
                        "warmup" -> LedgerStage.WARMUP
                        "sets" -> LedgerStage.SETS
                        "offer" -> LedgerStage.OFFER
                        else -> error("stage")
                    },
                title = o.getString("title"),
                meta = o.getString("meta"),
                lastTime = str(o, "lastTime"),
                count = o.getString("count"),

                pair = obj(o, "pair")?.let(::pair),
                warm = obj(o, "warm")?.let(::warm),
                rest = obj(o, "rest")?.let(::rest),

                rows = o.getJSONArray("rows").let(::rows),
                receiptRows = (o.opt("receiptRows") as? JSONArray)?.let(::rows),
                walk = (o.opt("walk") as? JSONArray)?.let { list(it) { row ->
                    LedgerWalkRow(key = row.getString("key"), member = row.getInt("member"))
                } },
                bigKey = str(o, "bigKey"),

                foot =
                    o.getJSONObject("foot").let { f ->
                        LedgerFoot(
                            primary = f.getString("primary"),
                            primaryAction = f.getString("primaryAction"),
                            secondary = str(f, "secondary"),
                            secondaryAction = str(f, "secondaryAction"),
                        )
                    },

                copy = copy(o.getJSONObject("copy")),
            )

        /**
         * Every element must be a JSON object, or the whole decode fails.
         */
        private fun rows(array: JSONArray): List<LedgerRow> = list(array, ::row)

        private fun row(o: JSONObject): LedgerRow =
            LedgerRow(
                key = o.getString("key"),
                position = str(o, "position"),
                label = o.getString("label"),
                load = num(o, "load"),
                reps = num(o, "reps"),
                takesLoad = o.getBoolean("takesLoad"),
                tone =
                    when (o.getString("tone")) {
                        "done" -> LedgerTone.DONE
                        "live" -> LedgerTone.LIVE
                        "next" -> LedgerTone.NEXT
                        else -> error("tone")
                    },
                added = o.getBoolean("added"),
                countSpec =
                    obj(o, "countSpec")?.let {
                        // All four bounds are required once countSpec is present, so a partial
                        // spec fails the decode and is never stored as a partial LedgerSpec.
                        LedgerSpec(it.getDouble("step"), it.getDouble("min"), it.getDouble("max"), it.getDouble("scrubPoints"))
                    },
                countUnit = str(o, "countUnit"),
                countLabel = str(o, "countLabel"),
            )

        /**
         * For live and justLoggedHalf, isNull covers both a missing key and an explicit JSON null,
         * while names, tags and active are required.
         */
        private fun pair(o: JSONObject): LedgerPair =
            LedgerPair(
                names = strings(o.getJSONArray("names")),
                tags = strings(o.getJSONArray("tags")),
                active = o.getInt("active"),
                live = if (o.isNull("live")) null else o.getInt("live"),
                justLoggedHalf = if (o.isNull("justLoggedHalf")) null else o.getInt("justLoggedHalf"),
            )

        /**
         * current is an index into this rows list, and keypadCell reads it that way.
         */
        private fun warm(o: JSONObject): LedgerWarm =
            LedgerWarm(
                rows = rows(o.getJSONArray("rows")),
                current = o.getInt("current"),
                after = o.getString("after"),
                summary = o.getString("summary"),
            )

        /**
         * endsAt and leftMs are optional numbers, and every other field is required.
         */
        private fun rest(o: JSONObject): LedgerRest =
            LedgerRest(
                id = o.getString("id"),
                key = o.getString("key"),
                kind = o.getString("kind"),
                phase = o.getString("phase"),
                target = o.getDouble("target"),
                endsAt = num(o, "endsAt"),
                leftMs = num(o, "leftMs"),
                nextTitle = o.getString("nextTitle"),
                nextDetail = o.getString("nextDetail"),
                label = o.getString("label"),
                ready = o.getString("ready"),
                paused = o.getString("paused"),
                after = o.getString("after"),
                addLabel = o.getString("addLabel"),
                addShort = o.getString("addShort"),
            )

        /**
         * Only expand may be missing or null.
         */
        private fun copy(o: JSONObject): LedgerCopy =
            LedgerCopy(
                columnSet = o.getString("columnSet"),
                columnLoad = o.getString("columnLoad"),
                columnReps = o.getString("columnReps"),
                kg = o.getString("kg"),
                repsUnit = o.getString("repsUnit"),
                noLoad = o.getString("noLoad"),
                added = o.getString("added"),
                next = o.getString("next"),
                done = o.getString("done"),
                recorded = o.getString("recorded"),
                warmup = o.getString("warmup"),
                now = o.getString("now"),
                collapse = o.getString("collapse"),
                expand = str(o, "expand"),
                delete = o.getString("delete"),
                howTo = o.getString("howTo"),
            )

        /**
         * org.json's isNull is true for an absent key and for JSON null alike, so these three
         * helpers treat both as Kotlin null.
         */
        private fun str(o: JSONObject, name: String): String? =
            if (o.isNull(name)) null else o.getString(name)

        private fun num(o: JSONObject, name: String): Double? =
            if (o.isNull(name)) null else o.getDouble(name)

        private fun obj(o: JSONObject, name: String): JSONObject? =
            if (o.isNull(name)) null else o.getJSONObject(name)

        /**
         * The output keeps the array's order, and an empty array gives an empty list, not null.
         */
        private fun <T> list(array: JSONArray, f: (JSONObject) -> T): List<T> =
            (0 until array.length()).map { f(array.getJSONObject(it)) }

        private fun strings(array: JSONArray): List<String> =
            (0 until array.length()).map { array.getString(it) }
    }
}
