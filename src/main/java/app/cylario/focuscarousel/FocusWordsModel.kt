/*
 * Holds carousel word state decoded from JSON: morph lists and words keyed by face, the current
 * face and position, and neighbouring words. worn and word look up a face by its key and return an
 * empty list or string when the key is absent.
 */
package app.cylario.focuscarousel

import org.json.JSONObject

data class FocusWordsModel(
    val pill: String = "primary",
    val faces: Map<String, List<Double>> = emptyMap(),
    val layers: Map<String, String> = emptyMap(),
    val face: FocusFace = FocusFace.Open,
    val index: Int = 0,
    val exerciseIndex: Int = 0,
    val station: Int = 0,
    val live: String = "",
    val neighbours: List<FocusWordsNeighbour> = emptyList(),
    val setScope: String = "",
    val minScale: Double = 1.0,
) {
    fun worn(face: FocusFace): List<Double> = faces[face.key].orEmpty()
    fun word(face: FocusFace): String = layers[face.key].orEmpty()

    companion object {
        // Falls back to the default model when the JSON cannot be read.
        fun decode(json: String): FocusWordsModel = runCatching {
            // Every key is required, so a missing key or a wrong type throws, and the default
            // model is used instead of a partial one.
            val o = JSONObject(json)
            val f = o.getJSONObject("faces")
            val l = o.getJSONObject("layers")
            val n = o.getJSONArray("neighbours")
            FocusWordsModel(
                pill = o.getString("pill"),
                faces = f.keys().asSequence().associateWith { k ->
                    val a = f.getJSONArray(k)
                    // Reads each face's array in order into doubles, e.g. [0,0.5,1].
                    List(a.length()) { a.getDouble(it) }
                },
                layers = l.keys().asSequence().associateWith { l.getString(it) },
                face = FocusFace.entries.first { it.key == o.getString("face") },
                index = o.getInt("index"),
                exerciseIndex = o.getInt("exerciseIndex"),
                station = o.getInt("station"),
                live = o.getString("live"),
                neighbours = List(n.length()) {
                    // Each neighbour object must have both an index and a word, or the whole
                    // decode falls back.
                    val x = n.getJSONObject(it)
                    FocusWordsNeighbour(x.getInt("index"), x.getString("word"))
                },
                setScope = o.getString("setScope"),
                minScale = o.getDouble("minScale"),
            )
        }.getOrDefault(FocusWordsModel())
    }
}
