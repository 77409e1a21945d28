package app.cylario.exercisepicklist

/** Texts shown for an empty list. */
data class PickEmpty(
    val title: String,
    val body: String,
    val clear: String,
)
