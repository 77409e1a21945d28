/*
 * Turns JSON text into the pick list's models. Each public function parses one whole document and
 * never throws: `items` and `sections` fall back to empty collections, `trail` and `empty` fall
 * back to null, and `colors` falls back to the default palette. The private helpers map single
 * JSON objects. Because `runCatching` wraps the whole loop, one malformed entry throws away the
 * entire result, not just that entry.
 */
package app.cylario.exercisepicklist

import androidx.compose.ui.graphics.Color
import org.json.JSONArray
import org.json.JSONObject

object PickJson {
    /**
     * Keyed by `id`. If two entries share an id, `associateBy` keeps the later one.
     */
    fun items(json: String): Map<Int, PickItem> = runCatching {
        val a = JSONArray(json)
        (0 until a.length()).map { item(a.getJSONObject(it)) }.associateBy { it.id }
    }.getOrDefault(emptyMap())

    fun sections(json: String): List<PickSection> = runCatching {
        val a = JSONArray(json)
        (0 until a.length()).map { sectionOf(a.getJSONObject(it)) }
    }.getOrDefault(emptyList())

    /**
     * Both `title` and `rows` must be present. If either is missing, or any row lacks `id`, the
     * whole trail is null.
     */
    fun trail(json: String): PickTrail? = runCatching {
        val o = JSONObject(json)
        val rows = o.getJSONArray("rows")
        PickTrail(o.getString("title"),
            (0 until rows.length()).map { trailRow(rows.getJSONObject(it)) })
    }.getOrNull()

    fun empty(json: String): PickEmpty? = runCatching {
        val o = JSONObject(json)
        PickEmpty(o.getString("title"), o.getString("body"), o.getString("clear"))
    }.getOrNull()

    fun colors(json: String): PickColors = runCatching {
        val o = JSONObject(json)
        // Keys that are absent or unparsable keep the default palette value.
        val d = PickColors()
        // A key holding JSON null makes `getString` throw, and the outer `getOrElse` then returns
        // the full default palette.
        fun c(k: String, fallback: Color) = if (o.has(k)) pickColor(o.getString(k), fallback) else fallback
        PickColors(
            c("foreground", d.foreground), c("muted", d.muted), c("mutedFill", d.mutedFill),
            c("card", d.card), c("cardSelected", d.cardSelected), c("border", d.border),
            c("brand", d.brand), c("inputStrong", d.inputStrong), c("checked", d.checked),
            c("checkedInk", d.checkedInk))
    }.getOrElse { PickColors() }

    private fun item(o: JSONObject) = PickItem(
        o.getInt("id"), o.optString("name"), str(o, "sub"), str(o, "subWithMuscle"),
        image(o, "image"), str(o, "glyph"), o.optString("openHint"), o.optString("selectLabel"))

    private fun sectionOf(o: JSONObject): PickSection {
        // A missing `rows` array gives a section with no rows instead of a failure.
        val rows = o.optJSONArray("rows") ?: JSONArray()
        // `count` becomes null when it is absent or JSON null, so it stays distinct from 0.
        return PickSection(
            o.getString("key"), o.optString("title"), o.optBoolean("star"), str(o, "glyph"),
            str(o, "hint"), if (o.isNull("count") || !o.has("count")) null else o.getInt("count"),
            str(o, "waitingLabel"), o.optBoolean("namesMuscle"),
            (0 until rows.length()).map { row(rows.getJSONObject(it)) }, o.optInt("placeholders"))
    }

    private fun row(o: JSONObject): PickRow {
        val hl = o.optJSONArray("highlight")
        // Only the first two elements are read. An array shorter than two throws, which empties
        // the whole `sections` result.
        val hi = hl?.let { listOf(it.getInt(0), it.getInt(1)) }
        return PickRow(o.getInt("id"), str(o, "note"), str(o, "selectLabel"),
            str(o, "openHint"), hi)
    }

    private fun trailRow(o: JSONObject) = PickTrailRow(
        o.getString("id"), o.optString("name"), o.optString("sub"), image(o, "image"),
        str(o, "glyph"), o.optString("label"))

    /**
     * A missing key or JSON null gives Kotlin null. Fields read with `optString` get a string
     * fallback instead.
     */
    private fun str(o: JSONObject, k: String): String? =
        if (o.isNull(k) || !o.has(k)) null else o.getString(k)

    /**
     * An image exists only when the key holds an object. `uri` is required in that object and
     * `blurhash` is optional.
     */
    private fun image(o: JSONObject, k: String): PickImage? =
        o.optJSONObject(k)?.let { PickImage(it.getString("uri"), it.optString("blurhash")) }
}
