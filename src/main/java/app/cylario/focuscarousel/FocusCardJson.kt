/*
 * Parses card, ground and matrix JSON arrays into model lists using org.json. Each decoder runs
 * inside runCatching, so one missing required field or wrong type anywhere discards the whole
 * array and yields an empty list rather than a partial one.
 */
package app.cylario.focuscarousel

import org.json.JSONArray

/** Decoders for the card JSON strings; a malformed payload decodes to the empty fallback instead
 * of throwing. */
object FocusCardJson {
    fun cards(json: String): List<FocusCardModel> = runCatching {
        val array = JSONArray(json)
        List(array.length()) { i ->
            val o = array.getJSONObject(i)
            // Panes are optional: an absent or non-array value gives an empty list instead of
            // failing.
            val panesArray = o.optJSONArray("panes")
            FocusCardModel(
                id = o.getString("id"),
                station = o.getInt("station"),
                kind = o.getString("kind"),
                name = o.getString("name"),
                art = o.artOrNull("art"),
                chip = o.nullableString("chip"),
                door = o.getBoolean("door"),
                howTo = o.getString("howTo"),
                openHint = o.getString("openHint"),
                position = o.nullableString("position"),
                caption = o.nullableString("caption"),
                panes = if (panesArray != null) List(panesArray.length()) { j ->
                    val p = panesArray.getJSONObject(j)
                    FocusPaneModel(p.getString("name"), p.artOrNull("art"), p.getString("letter"), p.getBoolean("door"))
                } else emptyList(),
                lit = o.optInt("lit"),
                active = o.optBoolean("active"),
                showHalfHint = o.optString("showHalfHint"),
            )
        }
    }.getOrDefault(emptyList())

    fun grounds(json: String): List<FocusGroundModel> = runCatching {
        val array = JSONArray(json)
        List(array.length()) { i ->
            val o = array.getJSONObject(i)
            FocusGroundModel(id = o.getString("id"), art = o.artOrNull("art"))
        }
    }.getOrDefault(emptyList())

    /** The flat list of matrix values; empty when the payload is malformed. */
    fun matrix(json: String): List<Double> = runCatching {
        val array = JSONArray(json)
        // getDouble throws on non-numeric entries, which turns the whole matrix empty.
        List(array.length()) { i -> array.getDouble(i) }
    }.getOrDefault(emptyList())
}
