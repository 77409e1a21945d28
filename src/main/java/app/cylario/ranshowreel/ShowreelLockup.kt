/*
 * Builds the final lockup's wordmark and two-star paths lazily, so each is built once on first use
 * and then reused. draw fills both in the palette's mark color.
 */
package app.cylario.ranshowreel

import android.graphics.Path

/**
 * The lockup the showreel ends on: the word and two stars.
 */
internal object ShowreelLockup {
    /** The wordmark: resh and nun as one path. */
    val letters: Path by lazy { plus(ShowreelShapes.resh, ShowreelShapes.nun) }

    /** The big star and the small one, each placed at its center. */
    val stars: Path by lazy {
        plus(star(ShowreelShapes.bigStar), star(ShowreelShapes.smallStar))
    }

    /**
     * The star path for the placement's size, moved onto its centre.
     */
    fun star(placement: ShowreelShapes.StarPlacement): Path =
        offsetBy(
            ShowreelShapes.star(placement.size),
            placement.center.x, placement.center.y,
        )

    fun draw(gc: Gc, palette: ShowreelPalette) {
        gc.fill(letters, palette.mark)
        gc.fill(stars, palette.mark)
    }
}
