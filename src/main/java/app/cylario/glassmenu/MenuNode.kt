/*
 * Models the menu tree as a closed set of node kinds. Actions are leaves, while Submenus and
 * Sections are containers whose children can nest nodes of any kind.
 */
package app.cylario.glassmenu

/** Menu-tree nodes parsed from the `menuJson` prop. */
sealed interface MenuNode {
  data class Action(
    val id: String,
    val title: String,
    /** Icon name, or null for none. */
    val systemImage: String?,
    val mirrorsInRTL: Boolean,
    val selected: Boolean,
    val destructive: Boolean,
    val disabled: Boolean,
  ) : MenuNode

  data class Submenu(
    val title: String,
    val systemImage: String?,
    val children: List<MenuNode>,
  ) : MenuNode

  data class Section(
    val title: String,
    val children: List<MenuNode>,
  ) : MenuNode
}
