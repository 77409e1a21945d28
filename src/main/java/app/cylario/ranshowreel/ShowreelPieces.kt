/*
 * Picks which of the five pieces plays next using a deck stored in SharedPreferences. Each call
 * takes one card and saves the rest. When the deck runs out, a new one is shuffled, and it won't
 * start with the last piece shown.
 */
package app.cylario.ranshowreel

import android.content.SharedPreferences
import java.util.Collections

/** 五个片段 + 不重样抽牌：一副用尽再洗一副，新一副的首张不与上次相同。 */
internal object ShowreelPieces {
    private const val DECK_KEY = "RanShowreelDeck"
    private const val LAST_KEY = "RanShowreelLastPiece"

    /** 片段名与工厂，按索引抽取。 */
    val all: List<Pair<String, (ShowreelPalette) -> ShowreelPiece>> = listOf(
        "setting" to { ShowreelSettingPiece(it) },
        "pulse" to { ShowreelPulsePiece(it) },
        "pour" to { ShowreelPourPiece(it) },
        "swarm" to { ShowreelSwarmPiece(it) },
        "cut" to { ShowreelCutPiece(it) },
    )

    /** 抽下一个片段的索引；洗牌后若首张与上次相同则与末张对调。 */
    fun next(prefs: SharedPreferences): Int {
        // last is null when nothing is stored yet, so the very first shuffle is never adjusted.
        val last = if (prefs.contains(LAST_KEY)) prefs.getInt(LAST_KEY, -1) else null
        // Unparseable or out-of-range entries are dropped. With five pieces, stored "3,x,9" yields
        // [3], and an empty string yields an empty deck.
        val deck = prefs.getString(DECK_KEY, "").orEmpty().split(',').mapNotNull { it.toIntOrNull() }
            .filter { it in all.indices }.toMutableList()
        if (deck.isEmpty()) {
            deck += all.indices.shuffled()
            // If last is 2, a shuffle of [2,0,4,1,3] becomes [3,0,4,1,2], which moves the repeat
            // to the end of the deck.
            if (deck.size > 1 && deck[0] == last) Collections.swap(deck, 0, deck.size - 1)
        }
        val pick = deck.removeAt(0)
        // The remaining deck and the pick are written together with apply, which writes
        // asynchronously. An emptied deck is stored as an empty string and gets refilled on the
        // next call.
        prefs.edit().putString(DECK_KEY, deck.joinToString(",")).putInt(LAST_KEY, pick).apply()
        return pick
    }
}
