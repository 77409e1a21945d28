/*
 * Builds rail data from JSON array strings with org.json. items reads nine named fields from each
 * object, and pageRounds reads plain numbers. A single bad element, such as a missing key or a
 * wrong type, discards the whole list instead of skipping that element.
 */
package app.cylario.focussetrail

import org.json.JSONArray

/** Parses the rail's JSON payloads; any parse failure yields an empty list. */
internal object FocusSetRailJson {
  fun items(json: String): List<FocusSetRailItem> = runCatching {
    val array = JSONArray(json)
    (0 until array.length()).map { index ->
      val item = array.getJSONObject(index)
      // Arguments are positional and must follow the constructor's field order.
      FocusSetRailItem(
        item.getString("id"),
        item.getInt("round"),
        item.getString("lane"),
        item.getString("label"),
        item.getString("accessibilityLabel"),
        item.getBoolean("done"),
        item.getBoolean("current"),
        item.getBoolean("reachable"),
        item.getBoolean("stretch"),
      )
    }
  }.getOrDefault(emptyList())

  fun pageRounds(json: String): List<Double> = runCatching {
    val array = JSONArray(json)
    (0 until array.length()).map { array.getDouble(it) }
  }.getOrDefault(emptyList())
}
