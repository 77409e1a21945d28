/*
 * Turns a JSON array string into FocusTravelModel pages by walking down the tree: pages iterates
 * the array, page reads each page and its rail, and slot, field, pairRow and rest build the nested
 * parts. Nothing is shared between calls. Required keys use get* calls that throw, and the throw
 * rises to the runCatching in pages, so one bad page drops every page.
 */
package app.cylario.focuscarousel

import org.json.JSONArray
import org.json.JSONObject

internal object FocusTravelJson {
  // Any malformed input yields no pages rather than an error.
  fun pages(json: String): List<FocusTravelModel> = runCatching {
    // Throws when the text is not a JSON array, for example an object like {}, which the caller
    // then turns into an empty list.
    val array = JSONArray(json)
    (0 until array.length()).map { index -> page(array.getJSONObject(index)) }
  }.getOrDefault(emptyList())

  private fun page(json: JSONObject): FocusTravelModel {
    val rail = json.getJSONObject("rail")
    // Each set must carry its own slot object; only the page-level slot may be absent.
    val sets = json.optJSONArray("sets")?.objects()?.map { set ->
      FocusSetPageModel(
        id = set.getString("id"),
        count = set.getString("count"),
        slot = slot(set.getJSONObject("slot")),
      )
    }.orEmpty()
    // Page rounds map element by element to doubles, so [1, 2.5] becomes listOf(1.0, 2.5); a
    // missing page slot becomes null and missing sets an empty list.
    return FocusTravelModel(
      id = json.getString("id"),
      station = json.getInt("station"),
      title = json.nullableString("title"),
      meta = json.nullableString("meta"),
      own = json.getBoolean("own"),
      count = json.getString("count"),
      rail = FocusTravelRail(
        itemsJson = rail.getString("itemsJson"),
        previousStretchId = rail.getString("previousStretchId"),
        pageRounds = rail.getJSONArray("pageRounds").let { roundsArray -> (0 until roundsArray.length()).map(roundsArray::getDouble) },
        openLabel = rail.getString("openLabel"),
      ),
      slot = json.optJSONObject("slot")?.let(::slot),
      sets = sets,
    )
  }

  /**
   * Fails if any element is not an object, which aborts the whole parse.
   */
  private fun JSONArray.objects(): List<JSONObject> = (0 until length()).map(::getJSONObject)

  /**
   * Absent load, reps, rows or rest give null, so a missing rows key yields null while [] yields
   * an empty list; kind and live are required.
   */
  private fun slot(json: JSONObject): FocusSlotModel = FocusSlotModel(
    kind = json.getString("kind"),
    shape = json.nullableString("shape"),
    load = json.optJSONObject("load")?.let(::field),
    reps = json.optJSONObject("reps")?.let(::field),
    bodyweight = json.nullableString("bodyweight"),
    text = json.nullableString("text"),
    rows = json.optJSONArray("rows")?.objects()?.map(::pairRow),
    rest = json.optJSONObject("rest")?.let(::rest),
    live = json.getBoolean("live"),
  )

  /**
   * isNull is true both for a missing key and for JSON null, so either gives a null value while
   * the other keys stay required.
   */
  private fun field(json: JSONObject): FocusFieldModel = FocusFieldModel(
    field = json.getString("field"),
    value = if (json.isNull("value")) null else json.getDouble("value"),
    decimals = json.getInt("decimals"),
    unit = json.getString("unit"),
    unset = json.getString("unset"),
    label = json.getString("label"),
    hint = json.getString("hint"),
    dimmed = json.getBoolean("dimmed"),
    editing = json.getBoolean("editing"),
  )

  private fun pairRow(json: JSONObject): FocusPairRowModel = FocusPairRowModel(
    letter = json.getString("letter"),
    name = json.getString("name"),
    muscle = json.nullableString("muscle"),
    banked = json.getBoolean("banked"),
    lit = json.getBoolean("lit"),
    dimmed = json.getBoolean("dimmed"),
    markLabel = json.getString("markLabel"),
    nameLabel = json.getString("nameLabel"),
    nameHint = json.nullableString("nameHint"),
    figures = json.getJSONArray("figures").objects().map { figure ->
      FocusPairFigureModel(
        field = figure.getString("field"),
        text = figure.getString("text"),
        unit = figure.nullableString("unit"),
        label = figure.getString("label"),
        hint = figure.nullableString("hint"),
        open = figure.getBoolean("open"),
        flies = figure.getBoolean("flies"),
      )
    },
  )

  /**
   * endsAt and leftMs follow the same missing-or-null rule as field values; target must be
   * present.
   */
  private fun rest(json: JSONObject): FocusRestModel = FocusRestModel(
    phase = json.getString("phase"),
    endsAt = if (json.isNull("endsAt")) null else json.getDouble("endsAt"),
    leftMs = if (!json.isNull("leftMs")) json.getDouble("leftMs") else null,
    target = json.getDouble("target"),
    resting = json.getString("resting"),
    paused = json.getString("paused"),
    finished = json.getString("finished"),
    pauseHint = json.getString("pauseHint"),
    resumeHint = json.getString("resumeHint"),
    upNextLabel = json.getString("upNextLabel"),
    upNext = json.getString("upNext"),
    figures = json.nullableString("figures"),
  )
}
