package app.cylario.focusledger

/** Round half away from zero, unlike Kotlin's half-to-even round. */
internal fun roundHalfAway(x: Double): Double =
    if (x < 0) -kotlin.math.floor(-x + 0.5) else kotlin.math.floor(x + 0.5)

/** Round toward zero. */
internal fun truncate(x: Double): Double =
    if (x < 0) kotlin.math.ceil(x) else kotlin.math.floor(x)
