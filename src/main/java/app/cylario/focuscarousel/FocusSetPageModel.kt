package app.cylario.focuscarousel

/** 一页一个组 */
data class FocusSetPageModel(
    val id: String,
    val count: String,
    val slot: FocusSlotModel,
)
