package app.cylario.exercisepicklist

/** A titled block of trail rows. */
data class PickTrail(val title: String, val rows: List<PickTrailRow>)
