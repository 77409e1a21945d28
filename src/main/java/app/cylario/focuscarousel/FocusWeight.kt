/*
 * Maps each font weight to the GoogleSans font file name it uses.
 */
package app.cylario.focuscarousel

enum class FocusWeight(val file: String) {
    Regular("GoogleSans_400Regular"),
    Medium("GoogleSans_500Medium"),
    SemiBold("GoogleSans_600SemiBold"),
    Bold("GoogleSans_700Bold"),
}
