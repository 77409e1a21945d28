/*
 * Lays out the sets as a full-width horizontal pager with one set per page. Set ids, the active id
 * and the reduce-motion flag go to FocusPagingTrack, which calls back per page with its index and
 * id. Each page then draws its set's slot with FocusSlotView.
 */
package app.cylario.focuscarousel

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.dp
import app.cylario.focussetrail.FocusPagerChannel

/**
 * 横着走的组：整道横向翻页，每页一个组。
 */
@Composable
fun FocusSetPager(
    sets: List<FocusSetPageModel>,
    activeId: String,
    scope: String,
    enabled: Boolean,
    theme: FocusTheme,
    actions: FocusTravelActions,
) {
    // Height and side padding come from theme bands, and page moves report through actions.pager.
    FocusPagingTrack(
        ids = sets.map { it.id },
        active = activeId,
        channel = FocusPagerChannel.set,
        scope = scope,
        enabled = enabled,
        reduceMotion = theme.reduceMotion,
        events = actions.pager,
        modifier = Modifier
            .fillMaxWidth()
            .height(theme.band("slotHeight").dp),
    ) { index, id, _ ->
            // 只有当前页响应操作并暴露语义
            // sets[index] matches id because ids is mapped from sets in the same order.
            FocusSlotView(
                sets[index].slot,
                theme,
                if (id == activeId) actions.slot else FocusSlotActions.inert,
                modifier = Modifier
                    .padding(horizontal = theme.band("paddingX").dp)
                    .then(if (id == activeId) Modifier else Modifier.clearAndSetSemantics { }),
            )
    }
}
