/*
 * Turns JSON entries holding an id, an input and modifiers into a key code and modifier mask.
 * Matching is exact on both.
 */
package app.cylario.devkeycommand

import android.view.KeyEvent

import org.json.JSONArray

import java.util.Locale

/**
 * One matching rule, parsed from the JS contract so key-down matching
 * stays allocation-free.
 */
class DevShortcut(
  val id: String,
  private val keyCode: Int,
  private val modifierMask: Int
) {
  fun matches(event: KeyEvent): Boolean =
    event.keyCode == keyCode &&
      (event.modifiers and RELEVANT_MODIFIERS) == modifierMask

  companion object {
    // Only shift, alt, ctrl and meta take part in matching.
    private const val RELEVANT_MODIFIERS = KeyEvent.META_SHIFT_ON or
      KeyEvent.META_ALT_ON or
      KeyEvent.META_CTRL_ON or
      KeyEvent.META_META_ON

    fun parseAll(array: JSONArray): List<DevShortcut> = buildList {
      for (index in 0 until array.length()) {
        val item = array.getJSONObject(index)
        val raw = item.getString("input").uppercase(Locale.ROOT)
        // Example: input "k" becomes "KEYCODE_K". Unknown names yield KEYCODE_UNKNOWN, and that
        // entry is skipped.
        val keyCode = KeyEvent.keyCodeFromString("KEYCODE_$raw")
        if (keyCode == KeyEvent.KEYCODE_UNKNOWN) continue

        val wordMods = item.optJSONArray("modifiers")
        // Without modifiers the mask stays 0, so the rule matches only when none of the four is
        // held.
        var mask = 0
        for (m in 0 until (wordMods?.length() ?: 0)) {
          mask = mask or maskFor(wordMods!!.getString(m))
        }
        // A missing id or input throws here. The view then keeps its previous list.
        add(DevShortcut(item.getString("id"), keyCode, mask))
      }
    }

    /**
     * Any other word contributes nothing to the mask.
     */
    private fun maskFor(word: String): Int = when (word) {
      "shift" -> KeyEvent.META_SHIFT_ON
      "alternate" -> KeyEvent.META_ALT_ON
      "control" -> KeyEvent.META_CTRL_ON
      "command" -> KeyEvent.META_META_ON
      else -> 0
    }
  }
}
