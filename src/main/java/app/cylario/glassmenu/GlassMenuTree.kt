/*
 * Turns a JSON string into either a menu tree of MenuNode values or a list of ClusterItem entries,
 * each carrying its own menu. Both public entry points call the recursive nodes/node pair, which
 * walks nested `children` arrays to any depth. Any decoding exception inside that walk ends the
 * whole call, which logs a warning and returns null.
 */
package app.cylario.glassmenu

import android.util.Log
import org.json.JSONArray
import org.json.JSONObject

/** Decodes menu trees sent as JSON into the [MenuNode] model. `kind` discriminates node
 *  variants, and fields a variant lacks fall back to defaults. Returns null (with a log) on
 *  malformed input, so a bad payload degrades to "no menu" rather than a crash. */
object GlassMenuTree {
    /**
     * runCatching also catches exceptions thrown deep in the recursion, such as a missing `kind`
     * on a nested child, so one bad node anywhere discards the entire tree rather than just that
     * branch.
     */
    fun parse(json: String): List<MenuNode>? = runCatching {
        nodes(JSONArray(json))
    }.onFailure { e ->
        Log.w("GlassMenu", "could not decode the menu: $e")
    }.getOrNull()

    /** Decodes a list of cluster items, each with its own menu decoded through `nodes`.
     *  Null on malformed input, so a bad payload degrades to "no cluster", never a crash. */
    fun parseCluster(json: String): List<ClusterItem>? = runCatching {
        val arr = JSONArray(json)
        (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
            // `id` is read with getString, so an entry without it throws and the whole cluster
            // list becomes null, while every other field has a default; for example, a missing
            // `glyphPointSize` becomes 17.0.
            ClusterItem(
                id = o.getString("id"),
                systemImage = o.optString("systemImage"),
                glyphPointSize = o.optDouble("glyphPointSize", 17.0),
                accessibilityLabel = o.optString("accessibilityLabel"),
                menu = o.optJSONArray("menu")?.let { nodes(it) } ?: emptyList(),
                // A missing or JSON-null `tint` decodes to null.
                tint = o.optStringOrNull("tint"),
                // A payload without `immediate` decodes as false.
                immediate = o.optBoolean("immediate", false),
            )
        }
    }.onFailure { e ->
        Log.w("GlassMenu", "could not decode the cluster: $e")
    }.getOrNull()

    /**
     * This and node call each other, so the recursion depth equals the nesting depth of
     * `children`.
     */
    private fun nodes(arr: JSONArray): List<MenuNode> =
        (0 until arr.length()).map { node(arr.getJSONObject(it)) }

    /** One node. `kind` routes the variant; anything other than "submenu" or "section" is an
     *  action, and optional fields fall back to defaults so a sparse payload still decodes. */
    private fun node(o: JSONObject): MenuNode {
        // Children are decoded before `kind` is checked, so a malformed child under an action
        // still fails the parse, even though Action keeps no children.
        val children = o.optJSONArray("children")?.let { nodes(it) } ?: emptyList()
        // Both a missing value and an empty string end up as null here; for example,
        // "systemImage": "" yields null, not "".
        val systemImage = o.optStringOrNull("systemImage").takeIf { !it.isNullOrEmpty() }
        // A node with {"kind":"toggle"} falls to the else branch and becomes an Action.
        return when (o.getString("kind")) {
            "submenu" -> MenuNode.Submenu(o.optString("title"), systemImage, children)
            "section" -> MenuNode.Section(o.optString("title"), children)
            else -> MenuNode.Action(
                id = o.optString("id"),
                title = o.optString("title"),
                systemImage = systemImage,
                mirrorsInRTL = o.optBoolean("mirrorsInRTL", false),
                selected = o.optBoolean("selected", false),
                destructive = o.optBoolean("destructive", false),
                disabled = o.optBoolean("disabled", false),
            )
        }
    }

    // `optString` returns the literal string "null" for a JSON null; this keeps a missing or
    // null value a real null.
    private fun JSONObject.optStringOrNull(name: String): String? =
        if (isNull(name)) null else optString(name)
}
