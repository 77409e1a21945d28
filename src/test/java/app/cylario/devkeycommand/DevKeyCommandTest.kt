/*
 * Tests the dev key command view through Host, which mounts views from JSON steps, feeds key
 * presses and prop changes, and records output lines, and tests DevShortcut parsing and matching
 * directly. The expected lines show that a matching shortcut sends onKeyCommand and is consumed,
 * that a key with no match is passed on, and that a shortcut list which cannot be used leaves the
 * previous list in force.
 */
package app.cylario.devkeycommand

import android.view.KeyEvent
import app.cylario.host.Host
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DevKeyCommandTest {
  /**
   * A key-down event with the given key code and meta state; times and repeat count are zero.
   */
  private fun key(code: Int, meta: Int = 0) = KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0, meta)

  @Test
  fun shortcutPressedOnTheMountedViewReachesJavaScriptAndIsConsumed() {
    val lines = mutableListOf<String>()
    val host = Host { lines += it }
    host.step(JSONObject("""{"mount": "DevKeyCommandView", "id": "keys",
      "props": {"shortcutsJson": "[{\"id\":\"save\",\"input\":\"s\",\"modifiers\":[\"control\"]}]"}}"""))
    // control+S matches the save shortcut, but plain S on the next step lacks the modifier and is
    // passed on.
    host.step(JSONObject("""{"key": "S", "modifiers": ["control"]}"""))
    host.step(JSONObject("""{"key": "S"}"""))
    // After this unparseable list, control+S still fires save, so the old list stays.
    host.step(JSONObject("""{"props": "keys", "set": {"shortcutsJson": "not json"}}"""))
    host.step(JSONObject("""{"key": "S", "modifiers": ["control"]}"""))
    assertEquals(
      listOf(
        "event keys.onKeyCommand {\"id\":\"save\"}", "key control+S consumed",
        "key S passed on",
        "event keys.onKeyCommand {\"id\":\"save\"}", "key control+S consumed",
      ),
      lines.filter { it.startsWith("event") || it.startsWith("key") },
    )
  }

  @Test
  fun modifiersMustMatchExactly() {
    val (find) = DevShortcut.parseAll(JSONArray("""[{"id":"find","input":"k","modifiers":["command","shift"]}]"""))
    // The extra META_SHIFT_LEFT_ON bit still matches, so a side-specific shift counts as shift.
    assertTrue(find.matches(key(KeyEvent.KEYCODE_K, KeyEvent.META_META_ON or KeyEvent.META_SHIFT_ON or KeyEvent.META_SHIFT_LEFT_ON)))
    // A missing shift, an extra control or another key each fail the match.
    assertFalse(find.matches(key(KeyEvent.KEYCODE_K, KeyEvent.META_META_ON)))
    assertFalse(find.matches(key(KeyEvent.KEYCODE_K, KeyEvent.META_META_ON or KeyEvent.META_SHIFT_ON or KeyEvent.META_CTRL_ON)))
    assertFalse(find.matches(key(KeyEvent.KEYCODE_J, KeyEvent.META_META_ON or KeyEvent.META_SHIFT_ON)))
  }

  @Test
  fun unknownKeysAreSkippedAndABadListKeepsTheOldOne() {
    // An entry whose input names no key is dropped while the rest still parse.
    val parsed = DevShortcut.parseAll(JSONArray("""[{"id":"x","input":"nokey"},{"id":"save","input":"s"}]"""))
    assertEquals(listOf("save"), parsed.map { it.id })

    val lines = mutableListOf<String>()
    val host = Host { lines += it }
    host.step(JSONObject("""{"mount": "DevKeyCommandView", "id": "keys", "props": {"shortcutsJson": "[{\"id\":\"save\",\"input\":\"s\"}]"}}"""))
    // An entry with no input makes this list unusable, so the save shortcut from the mount still
    // fires.
    host.step(JSONObject("""{"props": "keys", "set": {"shortcutsJson": "[{\"id\":\"find\"}]"}}"""))
    host.step(JSONObject("""{"key": "S"}"""))
    assertTrue(lines.contains("event keys.onKeyCommand {\"id\":\"save\"}"))
  }
}
