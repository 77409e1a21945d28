/*
 * Renders one Travel page as a column with a title band, then a row holding the count label and
 * the set rail, then the set pager for an own page or else a slot view or an empty spacer. The
 * page model, theme and active flag feed a remembered rail model. setActiveId and setScope tie the
 * count label and the pager to one pager channel. Count also reads the shared
 * FocusPagerChannel.set state, so its label can track the pager while a swipe is being followed.
 */
package app.cylario.focuscarousel

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import app.cylario.focussetrail.FocusPagerChannel
import app.cylario.focussetrail.FocusSetRailBody
import app.cylario.focussetrail.FocusSetRailJson
import app.cylario.focussetrail.FocusSetRailModel
import kotlin.math.roundToInt

/**
 * One Travel page: title, count and set rail, then the set pager or a slot.
 */
@Composable
internal fun FocusTravelPage(
    page: FocusTravelModel,
    theme: FocusTheme,
    active: Boolean,
    /** id of this page's active set */
    setActiveId: String,
    /** scope of this page's pager channel */
    setScope: String,
    scrollEnabled: Boolean,
    actions: FocusTravelActions,
) {
    val paddingX = theme.band("paddingX").dp

    // The rail model is rebuilt only when one of these keys changes. previewActive needs the page
    // to be both own and active, and pages that aren't own get no pageRounds.
    val railModel = remember(page.rail, page.own, active, theme, setScope) {
        FocusSetRailModel(
            items = FocusSetRailJson.items(page.rail.itemsJson),
            itemsKey = page.rail.itemsJson,
            expanded = page.own && active,
            reduceMotion = theme.reduceMotion,
            previousStretchId = page.rail.previousStretchId,
            pageRounds = if (page.own) page.rail.pageRounds else emptyList(),
            pagerScope = setScope,
            brand = theme.brand,
            ink = theme.ink,
            muted = theme.mutedInk,
            currentInk = theme.ink,
            openAccessibilityLabel = page.rail.openLabel,
        )
    }

    Column(modifier = Modifier.fillMaxSize()) {
        // Title
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(theme.band("titleHeight").dp)
                .padding(horizontal = paddingX),
            contentAlignment = Alignment.TopStart,
        ) {
            Title(page, theme)
        }

        // Count and set rail
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(theme.band("headHeight").dp)
                .padding(start = paddingX, top = theme.band("titleGap").dp, end = paddingX)
                .padding(bottom = theme.band("headGap").dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Count(page, theme, setActiveId, setScope)
            FocusSetRailBody(
                model = railModel,
                onExpand = { if (page.own) actions.railExpand() },
                onSetPress = { id -> if (page.own) actions.railSet(id) },
                modifier = Modifier.weight(1f),
            )
        }

        if (page.own) {
            // keyed by the pager scope so the pager remounts when the scope changes
            key(setScope) {
                FocusSetPager(page.sets, setActiveId, setScope, scrollEnabled, theme, actions)
            }
        } else {
            // The slot is copied to a local so the null check below can smart-cast it.
            val slot = page.slot
            if (slot != null) {
                // Slots on other pages get inert actions, so they can be seen but not used.
                FocusSlotView(
                    slot = slot,
                    theme = theme,
                    actions = FocusSlotActions.inert,
                    modifier = Modifier.padding(horizontal = paddingX),
                )
            } else {
                // Without a slot, an empty box of slotHeight still takes up the slot's vertical
                // space.
                Box(Modifier.height(theme.band("slotHeight").dp))
            }
        }
    }
}

@Composable
private fun Title(page: FocusTravelModel, theme: FocusTheme) {
    // When there is no title, nothing is drawn, not even the meta line.
    val title = page.title ?: return
    // Title and meta are merged into one heading node, so accessibility services read them
    // together.
    Column(
        // one merged heading node for title and meta
        modifier = Modifier.fillMaxWidth().semantics(mergeDescendants = true) { heading() },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        FocusText(
            text = title,
            theme = theme,
            role = "focus-title", weight = FocusWeight.Bold, color = theme.ink,
            scale = 0.72,
            tracking = "focus-title",
        )
        val meta = page.meta
        // The meta line is hidden once the font scale goes above 1.0, leaving the enlarged title
        // on its own.
        if (meta != null && theme.fontScale <= 1.0) {
            FocusText(
                text = meta,
                theme = theme,
                role = "focus-meta", weight = FocusWeight.Regular,
                color = theme.ink.copy(alpha = 0.7f),
                modifier = Modifier.padding(top = 5.dp),
            )
        }
    }
}

@Composable
private fun Count(
    page: FocusTravelModel,
    theme: FocusTheme,
    setActiveId: String,
    setScope: String,
) {
    val set = FocusPagerChannel.set
    val text = if (page.own && page.sets.isNotEmpty()) {
        // Follow the shared pager position only for this page's channel,
        // clamped to this page's list.
        val activeIndex = page.sets.indexOfFirst { it.id == setActiveId }.coerceAtLeast(0)
        // The live pager position is used only while it is being followed on this page's own
        // scope. For example, page 5.2 with three sets rounds to 5 and is clamped to index 2.
        val index = if (set.follow && set.scope == setScope) {
            set.page.roundToInt().coerceIn(0, page.sets.size - 1)
        } else {
            activeIndex
        }
        page.sets[index].count
    } else {
        // Pages that aren't own, or that have no sets, show the page-level count instead.
        page.count
    }
    FocusText(
        text = text, theme = theme,
        role = "xs", weight = FocusWeight.Bold,
        color = theme.ink.copy(alpha = 0.72f),
    )
}
