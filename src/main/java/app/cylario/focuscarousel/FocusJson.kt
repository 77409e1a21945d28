/*
 * Shared org.json helpers: nullableString returns null when the key is absent or JSON null,
 * artOrNull yields null without a nested object, and decodeList returns an empty list on any
 * failure.
 */
package app.cylario.focuscarousel

import org.json.JSONArray
import org.json.JSONObject

fun JSONObject.nullableString(key: String): String? = if (isNull(key)) null else getString(key)

fun JSONObject.artOrNull(key: String): FocusArt? = optJSONObject(key)?.let {
    FocusArt(it.getString("uri"), it.nullableString("blurhash"), it.nullableString("thumbnailUri"))
}

fun <T> decodeList(json: String, element: (JSONObject) -> T): List<T> = runCatching {
    val array = JSONArray(json)
    List(array.length()) { element(array.getJSONObject(it)) }
}.getOrDefault(emptyList())
