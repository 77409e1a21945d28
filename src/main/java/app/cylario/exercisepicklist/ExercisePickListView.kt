package app.cylario.exercisepicklist

import android.view.HapticFeedbackConstants
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.drop

// The searchable, grouped pick list: a search bar over ONE flat LazyColumn of
// sticky section heads, rows and placeholder rows.
//
// Every row takes the same tap path: the view flips its highlight instantly
// (optimistic), calls 'events.onToggle', and the optimistic entry is dropped once
// 'input.selected' agrees with it.
@Composable
fun ExercisePickList(data: PickListData, input: PickListInput, events: PickListEvents) {
    val faces = rememberPickFaces()
    val reduceMotion = rememberReduceMotion()
    val view = LocalView.current; val haptic: () -> Unit = { view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK) }
    // The list state is hoisted here so the sectionsKey effect can scroll the same LazyColumn back
    // to its first item.
    val listState = rememberLazyListState()

    val colors = data.colors; val glyphs = data.glyphs
    // The local search text.
    val query = remember { mutableStateOf("") }
    // Optimistic select state: a row tap flips this instantly, then fires 'events.onToggle';
    // an entry is swept once 'input.selected' matches it.
    val optimistic = remember { mutableStateMapOf<Int, Boolean>() }
    // Radio mode: the row tapped last shows as checked until it lands in input.selected
    // or the clearNonce changes.
    val pendingRadio = remember { mutableStateOf<Int?>(null) }
    // Always call the newest onQueryChange lambda from the long-lived collector below.
    val queryChanged by rememberUpdatedState(events.onQueryChange)
    // Report query edits (skipping the initial value).
    LaunchedEffect(Unit) { snapshotFlow { query.value }.drop(1).collect { queryChanged(it) } }
    // Drop optimistic flags that selection has caught up with.
    LaunchedEffect(input.selected) { for (id in optimistic.keys.toList()) if (optimistic[id] == (id in input.selected)) optimistic.remove(id); pendingRadio.value?.let { if (it in input.selected) pendingRadio.value = null } }
    // A new clearNonce resets the search text, all optimistic flags and the pending radio tap
    // together; emptying a non-empty query also makes the collector above report an empty string
    // through onQueryChange.
    LaunchedEffect(input.clearNonce) { query.value = ""; optimistic.clear(); pendingRadio.value = null }
    // New sections while a query is set scroll the list back to its top row.
    LaunchedEffect(input.sectionsKey) { if (query.value.isNotEmpty()) listState.scrollToItem(0) }
    // The rtl flag replaces the inherited layout direction for the search bar and every row below
    // it.
    CompositionLocalProvider(LocalLayoutDirection provides if (input.rtl) LayoutDirection.Rtl else LayoutDirection.Ltr) {
        Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Counts every row reference across sections, placeholders excluded, including rows
            // later skipped for a missing item; sections of 3 and 4 rows give 7.
            val total = data.sections.sumOf { it.rows.size }
            // The search bar sits outside the lazy column, so it does not scroll with the rows.
            PickSearchBar(text = query.value, onText = { query.value = it }, count = total, placeholder = input.searchPlaceholder, clearLabel = input.clearSearchLabel, colors = colors, faces = faces, modifier = Modifier.padding(horizontal = PickStyle.edge))
            // The list takes the column's remaining height under the search bar, with
            // input.bottomInset kept free below its last item.
            LazyColumn(state = listState, modifier = Modifier.weight(1f), contentPadding = PaddingValues(bottom = input.bottomInset.dp)) {
                // Precedence: a locked id always reads as chosen; in radio mode with a pending tap
                // only that id reads as chosen, so an old pick in input.selected shows unchecked;
                // otherwise an optimistic flag wins over input.selected. With radio, selected {4}
                // and a tap on 7, chosen(4) is false and chosen(7) true until 7 arrives in
                // input.selected.
                val chosen: (Int) -> Boolean = { 
                    when { 
                        it in input.locked -> true
                        pendingRadio.value != null && input.radio -> pendingRadio.value == it
                        else -> optimistic[it] ?: (it in input.selected) 
                    }
                }
                // Taps are ignored while busy or on locked ids. The optimistic flag is the inverse
                // of what is shown now and is set before onToggle fires. For example, id 5, not
                // selected and unflagged, gets optimistic[5]=true; the input.selected effect
                // removes the flag once 5 arrives.
                val toggle: (Int) -> Unit = {
                    if (!input.busy && it !in input.locked) {
                        haptic()
                        if (input.radio) pendingRadio.value = it
                        else optimistic[it] = !chosen(it)
                        events.onToggle(it)
                    }
                }
                // Section content is emitted first, so the empty and trail items below can only
                // follow it.
                bands(this, data, input, faces, reduceMotion, chosen, toggle, events)
                // The trail uses the key "trail" both here and after the first section; the two
                // cases exclude each other, so the key stays unique.
                if (data.sections.isEmpty()) {
                    // The empty view's action clears the query, which the collector then reports
                    // through onQueryChange.
                    data.empty?.let { item(key = "empty") { PickEmptyView(it, colors, faces) { query.value = "" } } }
                    data.trail?.let { item(key = "trail") { PickTrailBand(it, colors, faces, glyphs, events.onTrailPress) } }
                }
            }
        }
    }
}

// Emits each section's sticky head, its rows and its placeholder rows; the trail follows the first section.
private fun bands(
    lazyScope: LazyListScope,
    data: PickListData,
    input: PickListInput,
    faces: PickFaces,
    reduceMotion: Boolean,
    chosen: (Int) -> Boolean,
    toggle: (Int) -> Unit,
    events: PickListEvents,
) {
    val colors = data.colors; val glyphs = data.glyphs
    // Item keys join section.key with ref.id, so a section must not list the same id twice, or the
    // LazyColumn gets duplicate keys.
    data.sections.forEachIndexed { i, section ->
        lazyScope.stickyHeader(key = "head-${section.key}") { PickHead(section, colors, faces, glyphs) }
        // Rows whose item is missing from data.items are skipped.
        section.rows.forEachIndexed { index, ref ->
            data.items[ref.id]?.let { item -> lazyScope.item(key = "row-${section.key}-${ref.id}") { Column { if (index > 0) PickSeparator(colors); PickRowView(item, ref, section.namesMuscle, chosen(ref.id), input.busy || ref.id in input.locked, input.radio, colors, faces, glyphs, reduceMotion, { events.onOpenMovement(ref.id) }, { toggle(ref.id) }) } } }
        }
        // A placeholder gets a separator unless it is the first one, ph 0, in a section with no
        // rows; with two rows and placeholders 0 and 1, both get one.
        lazyScope.items(section.placeholders, key = { "hold-${section.key}-$it" }) { ph ->
            Column { if (ph > 0 || section.rows.isNotEmpty()) PickSeparator(colors); PickPlaceholderRow(ph, colors, reduceMotion) }
        }
        // Only the first section is followed by the trail, so it sits between section 0 and the
        // next section head.
        if (i == 0) data.trail?.let { lazyScope.item(key = "trail") { PickTrailBand(it, colors, faces, glyphs, events.onTrailPress) } }
    }
}
