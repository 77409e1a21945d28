/*
 * Builds the pager's day models from JSON strings: a page array becomes DayPage values with nested
 * blocks and rows, a top-level block array becomes DayBlock values, and a color object becomes
 * DayColors. The public entry points wrap the private builders, which can throw, in runCatching,
 * so any error discards the whole result.
 */
package app.cylario.programdaypager

import androidx.compose.ui.graphics.Color
import org.json.JSONArray
import org.json.JSONObject

/**
 * Parses the day from JSON string props. A missing color falls back to its `DayColors()`
 * default; an invalid string gives empty lists or default `DayColors()`.
 */
internal object DayJson {
  /**
   * A single page without "id", or a hero without "uri", makes the whole list empty, not just that
   * page.
   */
  fun pages(json: String): List<DayPage> =
    runCatching {
      val array = JSONArray(json)
      (0 until array.length()).map { page(array.getJSONObject(it)) }
    }.getOrDefault(emptyList())

  /**
   * Parses blocks the same way as a page's nested "blocks", but for a top-level array.
   */
  fun blocks(json: String): List<DayBlock> = runCatching { blockList(JSONArray(json)) }.getOrDefault(emptyList())

  fun colors(json: String): DayColors {
    val defaults = DayColors()
    // Any exception here returns all defaults, dropping any colors that did parse.
    return runCatching {
      val colors = JSONObject(json)
      DayColors(
        foreground = color(colors, "foreground", defaults.foreground),
        muted = color(colors, "muted", defaults.muted),
        mutedFill = color(colors, "mutedFill", defaults.mutedFill),
        card = color(colors, "card", defaults.card),
        background = color(colors, "background", defaults.background),
        brand = color(colors, "brand", defaults.brand),
        border = color(colors, "border", defaults.border),
      )
    }.getOrDefault(DayColors())
  }

  private fun page(page: JSONObject): DayPage =
    DayPage(
      id = page.getString("id"),
      eyebrow = page.text("eyebrow"),
      tone = page.optString("tone"),
      title = page.optString("title"),
      size = page.optString("size"),
      hero = page.image("hero"),
      blocks = blockList(page.optJSONArray("blocks") ?: JSONArray()),
      emptyNote = page.text("emptyNote"),
    )

  private fun blockList(array: JSONArray): List<DayBlock> =
    (0 until array.length()).map { index ->
      val obj = array.getJSONObject(index)
      // Absent or non-array rows give a block with no rows.
      val rows = obj.optJSONArray("rows") ?: JSONArray()
      DayBlock(
        id = obj.getString("id"),
        caption = obj.text("caption"),
        rows = (0 until rows.length()).map { row(rows.getJSONObject(it)) },
      )
    }

  private fun row(row: JSONObject): DayRow =
    DayRow(
      id = row.getString("id"),
      position = row.optString("position"),
      name = row.optString("name"),
      muscles = row.text("muscles"),
      rampUp = row.text("rampUp"),
      figure = row.optString("figure"),
      detail = row.text("detail"),
      image = row.image("image"),
      prep = row.optBoolean("prep"),
      accessibilityLabel = row.optString("accessibilityLabel"),
      door = row.optBoolean("door"),
      openHint = row.optString("openHint"),
    )

  /**
   * Returns null for a missing or JSON-null key, where optString would give a non-null string.
   */
  private fun JSONObject.text(key: String): String? = if (isNull(key) || !has(key)) null else getString(key)

  /**
   * A non-object value counts as no image, but an object without "uri" throws and fails the
   * enclosing parse.
   */
  private fun JSONObject.image(key: String): DayImage? = optJSONObject(key)?.let { DayImage(it.getString("uri")) }

  private fun color(
    obj: JSONObject,
    key: String,
    fallback: Color,
  ): Color = if (obj.has(key))
    dayColor(obj.getString(key), fallback)
  else fallback
}
