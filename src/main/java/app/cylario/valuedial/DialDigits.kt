package app.cylario.valuedial

/** A number split into its whole part and its fraction, and whether the fraction is shown. */
internal data class DialDigits(
  val whole: String,
  val fraction: String,
  val showsFraction: Boolean,
)
