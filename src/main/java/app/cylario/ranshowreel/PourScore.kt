/*
 * Holds the pour as plain data: seconds, lengths in drawing units, easings, and one `Stroke` per
 * letter part. Each stroke carries a low and a high `Front`. A `Front` maps time through `RUN`
 * onto a span between two positions and precomputes when a front that stops early reaches its
 * stop. The freeze is a slanted line swept across the scene: `freezeLine` gives its position at a
 * time, `freezeLineAt` gives the position through a point, and `side` builds a quad covering one
 * side of it. `STROKES` is lazy, so `ShowreelShapes` is first read when the strokes are first
 * used.
 */
package app.cylario.ranshowreel

import android.graphics.Path
import kotlin.math.cos
import kotlin.math.sin

/**
 * The timing and geometry of the pour, kept as data so it can be read and tuned apart from the
 * drawing code. Times are in seconds.
 */
internal object PourScore {

    // --- Timing and sizes -----------------------------------------------------------------------

    const val DROP_START = 0.0
    const val DROP_HEIGHT = 250.0
    const val DROP_RADIUS = 9.0
    const val GRAVITY = 1900.0
    const val HORN_SNAP = 0.07
    const val IMPACT = 0.27
    /**
     * `JET_TOP` and `POOL_FORMED` share 0.37, and `LET_GO` and `POOL_DRY` share 0.86; changing one
     * of a pair alone splits events that now coincide.
     */
    const val JET_TOP = 0.37
    const val JET_X = 6.0
    const val POOL_FORMED = 0.37
    const val POOL_SLIDE = 0.46
    const val POOL_SOAK = 0.56
    const val TEAR = 0.6
    const val CROWN_GONE = 0.75
    const val POOL_SLID = 0.78
    const val RIPPLE_GONE = 0.8
    const val LET_GO = 0.86
    const val POOL_DRY = 0.86
    const val NECK_RISE = 1.05
    const val FLICK = 1.15
    const val BIG_STAR_LANDS = 1.44
    const val SMALL_STAR_LANDS = 1.5
    const val BLUR = 3.4
    const val BULGE = 3.4
    const val ROOF_MIDDLE = -50.0

    val SPLASH = Pt(2.0, 24.0)

    /**
     * The four horns come in two pairs of opposite sign in `from` and `lands`.
     */
    val HORNS: List<Horn> = listOf(
        Horn(-18.0, -64.0, 0.36),
        Horn(-22.0, -70.0, 0.3),
        Horn(18.0, 66.0, 0.35),
        Horn(22.0, 71.0, 0.29),
    )

    // --- The easings ----------------------------------------------------------------------------

    val SHOOT = Ease.Bezier(0.2, 0.55, 0.4, 1.0)

    /**
     * These x values equal the `headCenter` of the first two strokes, -61.4 and 63.5.
     */
    val NUN_MOUTH = Pt(-61.4, 16.0)
    val LEG_MOUTH = Pt(63.5, 16.0)

    /** The easing every [Front] runs on. */
    val RUN = Ease.Bezier(0.35, 0.15, 0.5, 1.0)

    /** The strokes the pour runs along, one per letter part. */
    val STROKES: List<Stroke> by lazy {
        // The `resh` shape is used twice, once vertical and once not. Fronts with a null `stops`
        // run all the way to `to` and arrive at `ends`. The others halt at their `stops` value
        // earlier.
        listOf(
            Stroke(
                ShowreelShapes.nun, true, -80.0, -42.0, -61.4, 14.2,
                Front(18.0, -66.0, 0.42, 1.0, -60.7),
                Front(18.0, 66.0, 0.42, 0.84, 60.7),
            ),
            Stroke(
                ShowreelShapes.resh, true, 28.0, 80.0, 63.5, 12.4,
                Front(18.0, -66.0, 0.43, 0.98, null),
                Front(18.0, 42.0, 0.43, 0.66, 36.7),
            ),
            Stroke(
                ShowreelShapes.resh, false, -66.0, -34.0, -50.0, 11.6,
                Front(6.0, -38.0, 0.36, 0.92, -32.5),
                Front(6.0, 50.0, 0.36, 0.84, null),
            ),
        )
    }

    // --- The freeze -----------------------------------------------------------------------------

    const val FREEZE_START = 1.22
    /**
     * `FREEZE_START` and `FROZEN` bound the sweep in seconds, and `FREEZE_FROM` and `FREEZE_TO`
     * are the line positions at those two ends.
     */
    const val FROZEN = 1.54
    const val FREEZE_FROM = -130.0
    const val FREEZE_TO = 170.0

    /** Unit direction across the freeze line. */
    val FREEZE_ACROSS = Pt(cos(0.35), -sin(0.35))

    /** Where the freeze line stands at [t], sweeping from [FREEZE_FROM] to [FREEZE_TO]. */
    fun freezeLine(t: Double) = mix(FREEZE_FROM, FREEZE_TO, Ease.inOut(progress(t, FREEZE_START, FROZEN)))

    /** The freeze line position whose line passes through [p]. */
    fun freezeLineAt(p: Pt): Double = p.x + p.y * FREEZE_ACROSS.y / FREEZE_ACROSS.x

    /** A large quad covering one side of the freeze line at [line]. */
    fun side(line: Double, ahead: Boolean): Path {
        val across = FREEZE_ACROSS
        // `along` is `across` turned a quarter turn, so it runs along the freeze line through
        // (`line`, 0).
        val along = Pt(-across.y, across.x)
        val reach = 600.0
        // The sign chooses the side: `ahead` pushes the far edge 600 units along +`across`, and
        // otherwise along -`across`.
        val s = if (ahead) reach else -reach
        return Path().apply {
            m(line + along.x * reach, along.y * reach)
            l(line - along.x * reach, -along.y * reach)
            l(line - along.x * reach + across.x * s, -along.y * reach + across.y * s)
            l(line + along.x * reach + across.x * s, along.y * reach + across.y * s)
            close()
        }
    }

    /** The time at which the freeze line crosses x = 0. */
    val FREEZE_HIT =
        Ease.inOut.inverse(-FREEZE_FROM / (FREEZE_TO - FREEZE_FROM)) * (FROZEN - FREEZE_START) + FREEZE_START

    /**
     * A front moving from [from] to [to] between [starts] and [ends]. If it [stops] short,
     * [arrives] is the time it reaches that point.
     */
    class Front(val from: Double, val to: Double, val starts: Double, val ends: Double, val stops: Double?) {

        /**
         * Mirrors `at`. Take the stop's fraction of the span, pass it through `RUN.inverse`, and
         * scale it into the `starts`..`ends` window. For `Front(18, 42, 0.43, 0.66, 36.7)` the
         * fraction is 18.7 / 24 ≈ 0.78, giving 0.23 × `RUN.inverse(0.78)` + 0.43.
         */
        val arrives: Double =
            if (stops != null) (ends - starts) * RUN.inverse((stops - from) / (to - from)) + starts else ends

        /**
         * `progress` maps t into the window, `RUN` eases it, and `mix` places the result between
         * `from` and `to`.
         */
        fun at(t: Double) = mix(from, to, RUN(progress(t, starts, ends)))
    }

    class Horn(val from: Double, val lands: Double, val flight: Double)

    class Stroke(
        val letter: Path,
        val vertical: Boolean,
        val acrossFrom: Double,
        val acrossTo: Double,
        val headCenter: Double,
        val headRadius: Double,
        val low: Front,
        val high: Front,
    )
}
