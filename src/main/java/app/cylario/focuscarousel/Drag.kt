/*
 * Mutable holder for user-driven scroll status and the last shown index.
 */
package app.cylario.focuscarousel

// Drag state: whether the current scroll is user-driven, and the last index shown.
internal class Drag {
  var userDriven = false
  var lastShown = -1
}
