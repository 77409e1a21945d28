/*
 * Defines what each showreel piece supplies: a draw at time t, an optional backdrop, end-of-act
 * flood settings and tappable hits.
 */
package app.cylario.ranshowreel

/** 一个可随机投放的片段。drawBackdrop 画背景层，draw 画这一幕本身。 */
interface ShowreelPiece {
    fun draw(gc: Gc, t: Double)

    /** 背景层；默认不画。 */
    fun drawBackdrop(gc: Gc, width: Double, height: Double, center: Pt, unit: Double, t: Double) {}

    /** 幕尾注水参数。 */
    val flood: Pair<Double, Pt>?

    /** 此片段里的可点击区域。 */
    val hits: List<ShowreelHit>
}
