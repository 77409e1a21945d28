/*
 * Turns the cards and palette JSON strings into WeekCard and WeekCardColors values with org.json,
 * wrapping each parse in runCatching so that any exception yields a fallback value. cards reads
 * fields with strict getters, so one missing or mistyped field drops the whole list. colors reads
 * each key on its own and falls back key by key.
 */
package app.cylario.weekcardrail

import org.json.JSONArray
import org.json.JSONObject

/**
 * Decodes the rail's two JSON props into render models.
 *
 * Every reader here defaults rather than throws: a `cards` array that fails to
 * parse yields no cards, and malformed `palette` JSON leaves every colour at
 * its default. [WeekCardColors] supplies those defaults.
 */
internal object WeekCardJson {
  /** Every card, in the order the array gives; empty if any element fails to parse. */
  fun cards(json: String): List<WeekCard> = runCatching {
    val array = JSONArray(json)
    (0 until array.length()).map { i ->
      val card = array.getJSONObject(i)
      // Each get call throws when its key is absent or of an unconvertible type, which ends the
      // map and returns the empty list.
      WeekCard(
        id = card.getString("id"),
        index = card.getInt("index"),
        eyebrow = card.getString("eyebrow"),
        title = card.getString("title"),
        // An absent or `null` key both mean "this card carries no word".
        word = if (card.isNull("word")) null else card.getString("word"),
        tone = card.getString("tone"),
        mark = card.getString("mark"),
        today = card.getBoolean("today"),
        accessibilityLabel = card.getString("accessibilityLabel"),
        door = card.getBoolean("door"),
      )
    }
  }.getOrDefault(emptyList())

  /** The palette, with [WeekCardColors]'s default for every key absent from it. */
  fun colors(json: String): WeekCardColors {
    val defaults = WeekCardColors()
    return runCatching {
      // Malformed JSON throws here, and the whole defaults object is returned.
      val palette = JSONObject(json)
      // Keys fall back one at a time: wherever weekHex returns null for a value, only that colour
      // keeps its default, and the others still use the palette.
      WeekCardColors(
        foreground = weekHex(palette.optString("foreground")) ?: defaults.foreground,
        muted = weekHex(palette.optString("muted")) ?: defaults.muted,
        mutedFill = weekHex(palette.optString("mutedFill")) ?: defaults.mutedFill,
        card = weekHex(palette.optString("card")) ?: defaults.card,
        brand = weekHex(palette.optString("brand")) ?: defaults.brand,
        brandForeground = weekHex(palette.optString("brandForeground")) ?: defaults.brandForeground,
      )
    }.getOrDefault(defaults)
  }
}
