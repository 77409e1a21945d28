/*
 * Pure helpers that turn a per-page list of morph values into horizontal offsets, where OUT marks
 * fully off-screen.
 */
package app.cylario.focuscarousel

import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min

object FocusWordsMath {
    const val OUT: Double = 1.0

    /**
     * Interpolates linearly between the entries at and after floor(exact), with indices clamped,
     * e.g. [0,1] at 0.25 gives 0.25; an empty list gives 0.
     */
    fun morphAt(worn: List<Double>, exact: Double): Double {
        if (worn.isEmpty()) return 0.0
        val n = worn.size - 1
        val i = min(n, max(0, floor(exact).toInt()))
        val j = min(n, i + 1)
        val f = min(1.0, max(0.0, exact - i))
        return worn[i] + (worn[j] - worn[i]) * f
    }

    /**
     * A fully out morph gives 0; otherwise the sign depends on whether the floor entry is exactly
     * OUT.
     */
    fun shiftAt(worn: List<Double>, exact: Double): Double {
        val morph = morphAt(worn, exact)
        if (morph >= OUT) return 0.0
        if (worn.isEmpty()) return 1.0
        val i = min(worn.size - 1, max(0, floor(exact).toInt()))
        return if (worn[i] == OUT) morph - OUT else OUT - morph
    }

    /**
     * The target face slides in from pin.side, the source face slides out the other way, and any
     * other face stays at OUT.
     */
    fun pinnedShift(pin: FocusFacePin, face: FocusFace, progress: Double): Double = when (face) {
        pin.to -> if (progress >= 1.0) 0.0 else OUT * pin.side * (1.0 - progress)
        pin.from -> if (progress <= 0.0) 0.0 else -(OUT * pin.side * progress)
        else -> OUT
    }

    /**
     * Gives null for a nonzero shift when width is zero or less or the shift is OUT or beyond;
     * e.g. shift 0.5, width 200 gives 100.
     */
    fun place(shift: Double, width: Double, travel: Double = 0.0): Double? {
        if (shift != 0.0 && (width <= 0.0 || abs(shift) >= OUT)) return null
        return if (width > 0.0) (shift + travel) * width else 0.0
    }

    /**
     * A later station gives -OUT; within the same station, a later index gives OUT.
     */
    fun side(beforeStation: Int, beforeIndex: Int, afterStation: Int, afterIndex: Int): Double = when {
        beforeStation != afterStation -> if (afterStation > beforeStation) -OUT else OUT
        afterIndex > beforeIndex -> OUT
        else -> -OUT
    }
}
