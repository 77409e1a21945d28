/*
 * Renders the ledger header: a two-option switch when the state carries a pair, otherwise the
 * plain title. LedgerHeaderView picks the branch and asks canSwitchPair whether taps are allowed.
 * PairSwitch keeps its own mirror of the selected index, so a tap highlights at once. It reports
 * the tapped index through onPick, and the parent's updated pair.active later flows back into that
 * mirror.
 */
package app.cylario.focusledger

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

/** 双标签拨片的高度。 */
private const val SWITCH_HEIGHT = 52f

/**
 * 标题区：有双标签时显示拨片，否则显示静态标题。WARMUP 阶段不可切。
 */
@Composable
fun LedgerHeaderView(
    state: LedgerState,
    onPick: (Int) -> Unit,
) {
    val theme = LocalLedgerTheme.current

    // The bottom padding is computed from the state by LedgerLayout.titleGap, and the 26dp minimum
    // keeps the row from collapsing around a short title.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = LedgerStyle.padX.dp)
            .padding(bottom = LedgerLayout.titleGap(state).dp)
            .heightIn(min = LedgerStyle.titleRow.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Copying the pair into a local lets the null check smart-cast it for the PairSwitch call.
        val pair = state.pair
        if (pair != null) {
            PairSwitch(
                pair = pair,
                statusText = state.copy.now,
                enabled = canSwitchPair(state),
                onPick = onPick,
            )
        } else {
            LedgerText(
                text = state.title,
                sp = 15.5f,
                weight = LedgerWeight.BOLD,
                color = theme.ink,
            )
        }
    }
}

/** 只有当两个成员的行走记录都多于当前焦点行的位置时才允许切换。 */
private fun canSwitchPair(state: LedgerState): Boolean {
    // During WARMUP the switch is disabled whatever the walk holds.
    if (state.stage == LedgerStage.WARMUP) return false
    val walk = state.walk ?: return true
    // If no row matches bigKey, indexOfFirst gives -1 and the clamp turns it into 0, so each
    // member then needs at least one walk entry.
    val focused = state.rows.indexOfFirst { it.key == state.bigKey }.coerceAtLeast(0)
    // Example: the focus is at row 2, member 0 has 3 entries and member 1 has 2. The check 2 < 3
    // holds, but 2 < 2 fails, so switching is refused.
    return (0..1).all { member -> focused < walk.count { it.member == member } }
}

/**
 * 等宽拨片：选中底色跟随内部镜像的 `pair.active`（外部变更时由 `LaunchedEffect` 同步，点击时立即写入），
 * 品牌色圆点标出 `pair.live`（为 null 时即 `pair.active`）。
 */
@Composable
private fun PairSwitch(
    pair: LedgerPair,
    statusText: String,
    enabled: Boolean,
    onPick: (Int) -> Unit,
) {
    val theme = LocalLedgerTheme.current
    // remember seeds the mirror only on first composition, and later changes to pair.active reach
    // it through the effect below.
    var displayedIndex by remember { mutableIntStateOf(pair.active) }
    LaunchedEffect(pair.active, pair.names) {
        displayedIndex = pair.active
    }
    // The brand dot and the spoken description follow liveIndex rather than the highlighted tab,
    // so they can name a different member.
    val liveIndex = pair.live ?: pair.active

    // The 52dp track minus 3dp padding on each side leaves exactly the 46dp height of each tab.
    // Half alpha only dims the track, while the clickable's enabled flag is what blocks taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(SWITCH_HEIGHT.dp)
            .background(theme.key, CircleShape)
            .border(1.dp, theme.hairline, CircleShape)
            .padding(3.dp)
            .alpha(if (enabled) 1f else 0.5f)
            .semantics(mergeDescendants = false) {
                contentDescription = "$statusText ${pair.tags[liveIndex]}"
            },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Exactly two tabs are drawn, so pair.tags and pair.names must each hold at least two
        // entries.
        for (index in 0 until 2) {
            val selected = index == displayedIndex

            // Each tab takes equal width. The click handler sets displayedIndex before calling
            // onPick, so the highlight moves without waiting for the parent, and with a null
            // indication no ripple is shown.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(46.dp)
                    .background(
                        if (selected) theme.ink.copy(alpha = 0.14f) else Color.Transparent,
                        CircleShape,
                    )
                    .semantics(mergeDescendants = false) {
                        role = Role.Tab
                        this.selected = selected
                    }
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        enabled = enabled,
                        onClick = {
                            displayedIndex = index
                            onPick(index)
                        },
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // The label joins the tag and the name with two spaces inside the escaped control
                // characters, and the selected tab is drawn bold.
                LedgerText(
                    text = "\u2067${pair.tags[index]}  ${pair.names[index]}\u2069",
                    sp = 15f,
                    weight = if (selected) LedgerWeight.BOLD else LedgerWeight.MEDIUM,
                    color = theme.ink,
                    modifier = Modifier.padding(horizontal = 14.dp),
                    letterSpacing = 0.7f,
                )
                // The dot is aligned to the tab's end edge, overlaying the centered label.
                if (index == liveIndex) {
                    Box(
                        modifier = Modifier
                            .align(Alignment.CenterEnd)
                            .padding(end = LedgerStyle.switchLiveInset.dp)
                            .size(LedgerStyle.switchLiveDot.dp)
                            .background(theme.brand, CircleShape),
                    )
                }
            }
        }
    }
}
