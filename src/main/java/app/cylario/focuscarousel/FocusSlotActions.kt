/*
 * Bundles a slot card's callbacks into one value that is passed to each page.
 */
package app.cylario.focuscarousel

/** 页里一张卡的动作 */
class FocusSlotActions(
    val open: (FocusFieldOpen) -> Unit,
    val toggleRest: () -> Unit,
    val logHalf: (Int) -> Unit,
    val lightHalf: (Int) -> Unit,
) {
    /**
     * The pager hands inert to inactive pages.
     */
    companion object {
        /** 不响应任何操作的空动作 */
        val inert = FocusSlotActions(open = {}, toggleRest = {}, logHalf = {}, lightHalf = {})
    }
}
