/*
 * Decodes JSON text into card models and a theme without ever throwing. Each entry point wraps all
 * parsing in runCatching and falls back to an empty card list or to the default theme. Card text
 * fields use org.json opt accessors, so missing text becomes an empty string. Theme colors go
 * through hexColor, with a default for each field.
 */
package app.cylario.nutritionheropager

import androidx.compose.ui.graphics.Color
import org.json.JSONArray
import org.json.JSONObject

// JSON（org.json）→ 模型。

object NutritionHeroJson {
  /** 解码卡片数组；解析失败返回空列表。 */
  fun cards(json: String): List<NutritionHeroCardModel> =
    runCatching {
      // One malformed card, such as one missing id or art, discards the whole list, not just that
      // entry.
      val arr = JSONArray(json)
      (0 until arr.length()).map { i ->
        val o = arr.getJSONObject(i)
        val art = o.getJSONObject("art")
        // Only id and art.uri are required. line and lineSpoken may be null.
        NutritionHeroCardModel(
          id = o.getString("id"),
          art = NutritionHeroArt(uri = art.getString("uri")),
          artLabel = o.optString("artLabel"),
          label = o.optString("label"),
          title = o.optString("title"),
          line = o.nullableString("line"),
          lineSpoken = o.nullableString("lineSpoken"),
          cta = o.optString("cta"),
          systemImage = o.optString("systemImage"),
        )
      }
    }.getOrElse { emptyList() }

  /**
   * 解码主题；缺省的颜色、band、dots 取默认主题的值，
   * type 的每个 key 取数组首尾两项；解析失败返回默认主题。
   */
  fun theme(json: String): NutritionHeroTheme =
    runCatching {
      val j = JSONObject(json)
      // This default instance supplies fallbacks for the fields the JSON omits.
      val defaults = NutritionHeroTheme()
      val typeObj = j.optJSONObject("type")
      // If dots is present, each missing field falls back to its value in the
      // NutritionHeroDots default. A durationMs of 250.9 truncates to 250.
      val dotsObj = j.optJSONObject("dots")
      NutritionHeroTheme(
        card = j.color("card", defaults.card),
        fg = j.color("fg", defaults.fg),
        muted = j.color("muted", defaults.muted),
        brand = j.color("brand", defaults.brand),
        ink = j.color("ink", defaults.ink),
        onInk = j.color("onInk", defaults.onInk),
        dark = j.optBoolean("dark"),
        reduceMotion = j.optBoolean("reduceMotion"),
        type =
          typeObj?.let { t ->
            t.keys().asSequence().associateWith { k ->
              val arr = t.getJSONArray(k)
              // Only the first and last numbers are kept, so [12, 14, 17] gives 12f to 17f. A
              // one-element array repeats its value, and an empty array throws and resets the
              // whole theme.
              arr.getDouble(0).toFloat() to arr.getDouble(arr.length() - 1).toFloat()
            }
          } ?: emptyMap(),
        band = j.optDouble("band", defaults.band.toDouble()).toFloat(),
        dots =
          dotsObj?.let { d ->
            NutritionHeroDots(
              height = d.optDouble("height", defaults.dots.height.toDouble()).toFloat(),
              inactiveWidth = d.optDouble("inactiveWidth", defaults.dots.inactiveWidth.toDouble()).toFloat(),
              activeWidth = d.optDouble("activeWidth", defaults.dots.activeWidth.toDouble()).toFloat(),
              gap = d.optDouble("gap", defaults.dots.gap.toDouble()).toFloat(),
              durationMs = d.optDouble("durationMs", defaults.dots.durationMs.toDouble()).toInt(),
              inactive = d.color("inactive", defaults.dots.inactive),
            )
          } ?: defaults.dots,
      )
    }.getOrElse { NutritionHeroTheme() }

  /** 字段缺失或为 null → null。 */
  private fun JSONObject.nullableString(key: String): String? =
    if (isNull(key) || !has(key)) null else getString(key)

  /** "#RRGGBB" → Color（缺少 key → fallback）。 */
  private fun JSONObject.color(key: String, fallback: Color): Color =
    if (has(key)) hexColor(getString(key)) else fallback
}
