package app.cylario.exercisepicklist

// One trail row of the pick list.
data class PickTrailRow(
    val id: String,
    val name: String,
    val sub: String,
    val image: PickImage?,
    val glyph: String?,
    val label: String,
)
