/*
 * Three focus faces, each tagged with a fixed lowercase string key.
 */
package app.cylario.focuscarousel

enum class FocusFace(val key: String) {
    Open("open"),
    Banked("banked"),
    Rest("rest"),
}
