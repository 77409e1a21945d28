package app.cylario.exercisepicklist

/** A titled block of trail rows. */
internal data class PickTrail(val title: String, val rows: List<PickTrailRow>)
