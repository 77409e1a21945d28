/*
 * Converts menu JSON to nodes during composition, caching the latest successful parse in a
 * remembered one-slot array.
 */
package app.cylario.glassmenu

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

// Parses the menu JSON tree, re-parsing only when `json` changes.
@Composable
fun rememberMenu(json: String): List<MenuNode> =
  // A null parse keeps the last good tree instead of clobbering it.
  remember { arrayOf<List<MenuNode>>(emptyList()) }
    .let { last ->
      val parsed = remember(json) { GlassMenuTree.parse(json) }
      if (parsed != null) last[0] = parsed
      // Stays empty until a parse succeeds.
      last[0]
    }
