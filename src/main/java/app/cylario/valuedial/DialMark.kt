package app.cylario.valuedial

/** A mark on the ruler: the [value] it carries, whether it is a major mark, and its distance. */
internal class DialMark(
  val value: Double,
  val isMajor: Boolean,
  val distance: Float,
)
