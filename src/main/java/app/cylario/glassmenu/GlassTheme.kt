/*
 * Turns the theme JSON string into Compose colors, one per key, and keeps the default for any key
 * that is absent. If the string cannot be parsed, or any conversion throws, the whole default
 * theme is returned instead.
 */
package app.cylario.glassmenu

import androidx.compose.ui.graphics.Color
import org.json.JSONObject

/** Colors parsed from the `themeJson` prop (CSS hex strings); missing keys keep the defaults. */
data class GlassTheme(
  val card: Color = "#ffffff".hex(),
  val border: Color = "#e4e4e7".hex(),
  val fg: Color = "#09090b".hex(),
  val muted: Color = "#71717a".hex(),
  val destructive: Color = "#c0151b".hex(),
  val popover: Color = "#ffffff".hex(),
  val ink: Color = "#09090b".hex(),
  val onInk: Color = "#ffffff".hex(),
) {
  companion object {
    fun parse(json: String): GlassTheme {
      return try {
        val obj = JSONObject(json)
        // The default instance supplies the color for each missing key, so an absent key leaves
        // the other keys unaffected.
        val fallback = GlassTheme()
        GlassTheme(
          card = obj.parseColor("card", fallback.card),
          border = obj.parseColor("border", fallback.border),
          fg = obj.parseColor("fg", fallback.fg),
          muted = obj.parseColor("muted", fallback.muted),
          destructive = obj.parseColor("destructive", fallback.destructive),
          popover = obj.parseColor("popover", fallback.popover),
          ink = obj.parseColor("ink", fallback.ink),
          onInk = obj.parseColor("onInk", fallback.onInk),
        )
      } catch (e: Throwable) {
        // Any throw discards every key that was already read, not just the one that failed.
        GlassTheme()
      }
    }

    /**
     * Only presence is checked, so a key holding JSON null makes getString throw, and the catch
     * then resets the whole theme.
     */
    private fun JSONObject.parseColor(key: String, fallback: Color): Color =
      if (has(key)) getString(key).hex() else fallback
  }
}
