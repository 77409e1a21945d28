/*
 * Per-render settings: selection and locked ids, layout direction, search labels, and state flags.
 */
package app.cylario.exercisepicklist

class PickListInput(
    val radio: Boolean,
    val selected: Set<Int>,
    val locked: Set<Int>,
    val busy: Boolean,
    val clearNonce: Int,
    val rtl: Boolean,
    val bottomInset: Float,
    val searchPlaceholder: String,
    val clearSearchLabel: String,
    val sectionsKey: String,
)
