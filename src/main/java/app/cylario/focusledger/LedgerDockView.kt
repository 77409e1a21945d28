/*
 * Draws the numeric keypad for the focused ledger cell and sends every key press to the shared
 * LedgerController. A top row holds two hold-to-repeat step buttons with the preset nudges between
 * them. Below it sit a digit grid and an action column with Collapse and Next/Done. Each
 * composition takes the cell's row, its spec and the editor's current value from the passed
 * LedgerState. Every key plays the same tick haptic before calling the controller or the caller's
 * callbacks. Step buttons are the exception: they play their own detent haptic and only when the
 * value really changes.
 */
package app.cylario.focusledger

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

/**
 * Auto-repeat timing: the first step fires at once and the loop waits this long before repeating.
 * Each gap then shrinks by HOLD_ACCELERATION down to HOLD_FASTEST_MS, so 170, 146, 125, 108, 92,
 * 79, 68, 59, then 55 from the ninth gap on, since 50.87 is clamped up. Each gap is cut to whole
 * milliseconds by toLong.
 */
private const val HOLD_DELAY_MS: Long = 380
private const val HOLD_START_MS: Double = 170.0
private const val HOLD_ACCELERATION: Double = 0.86
private const val HOLD_FASTEST_MS: Double = 55.0

/** Controls for the selected field. */
@Composable
fun LedgerDockView(
    controller: LedgerController,
    focus: LedgerCell,
    state: LedgerState,
    onClose: () -> Unit,
    onNext: () -> Unit,
) {
    // The row lookup can miss, for example when the focused key is not among the editable rows.
    // The spec then falls back to the field-wide default, and the editor receives a null row
    // value.
    val view = LocalView.current
    val editor = controller.editor
    val row = state.editableRows.firstOrNull { it.key == focus.key }
    val spec = row?.spec(focus.field) ?: LedgerSpec.of(focus.field)
    val currentValue = editor.currentValue(row?.value(focus.field))
    // A null next cell means this is the last editable cell, so the Next key turns into Done.
    val nextCell = state.nextCell(focus)
    val isLast = nextCell == null
    // REPS takes no fractional input, so the dot key is disabled for it.
    val noDot = focus.field == LedgerField.REPS
    // The haptic lambda is remembered per View, so recomposing doesn't hand keys a new lambda.
    val tick = remember(view) { { LedgerHaptics.key(view) } }

    /* The controls always lay out left-to-right, whatever the app's
       layout direction. */
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 8.dp, top = LedgerLayout.dockPadTop.dp, end = 8.dp, bottom = LedgerLayout.dockPadBottom.dp),
            verticalArrangement = Arrangement.spacedBy(LedgerLayout.dockGap.dp),
        ) {
            // -step, preset nudges, +step
            Row(
                modifier = Modifier.fillMaxWidth().height(LedgerLayout.dockBar.dp),
                horizontalArrangement = Arrangement.spacedBy(LedgerLayout.keyGap.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Both step buttons write straight through controller.set. They compute their
                // target from the value they receive, not from the editor.
                StepButton(dir = -1, cell = focus, value = currentValue, spec = spec, onChange = controller::set)
                // Each preset amount becomes a key whose label carries an explicit sign. For
                // example, 5.0 shows as "+5" and -2.5 shows as "−2.5", using a true minus sign on
                // the absolute value.
                for (amount in LedgerStep.presets(focus.field, spec)) {
                    TextKey(
                        label = if (amount > 0) "+" + trim(amount) else "\u2212" + trim(-amount),
                        size = LedgerStyle.keyPreset,
                        pressScale = LedgerStyle.pressPresetScale,
                        modifier = Modifier.weight(1f),
                    ) {
                        tick()
                        // The new value comes from currentValue as it was at the last composition.
                        // A rapid second tap before recomposition therefore applies the nudge to
                        // that same base.
                        controller.set(
                            LedgerStep.apply(focus.field, currentValue, amount, spec),
                        )
                    }
                }
                StepButton(dir = 1, cell = focus, value = currentValue, spec = spec, onChange = controller::set)
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(LedgerLayout.keyGap.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Numeric column: three digit rows, then [. 0 delete].
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(LedgerLayout.keyGap.dp),
                ) {
                    // Phone-style layout with 1-2-3 on top. Every key gets an equal weight, so the
                    // three columns line up with the bottom row.
                    for (row3 in listOf(listOf(1, 2, 3), listOf(4, 5, 6), listOf(7, 8, 9))) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(LedgerLayout.keyGap.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            for (digit in row3) {
                                DigitKey(digit, Modifier.weight(1f)) {
                                    tick()
                                    controller.press(LedgerKey.Digit(digit))
                                }
                            }
                        }
                    }
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(LedgerLayout.keyGap.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // For REPS the dot key stays in place to keep the grid shape, but it is
                        // faded to a quarter alpha and made inactive.
                        TextKey(
                            ".",
                            LedgerStyle.keyDigit,
                            LedgerStyle.pressDigitScale,
                            modifier = Modifier
                                .weight(1f)
                                .then(if (noDot) Modifier.alpha(0.25f) else Modifier),
                            isActive = !noDot,
                        ) {
                            tick()
                            controller.press(LedgerKey.Dot)
                        }
                        DigitKey(0, Modifier.weight(1f)) {
                            tick()
                            controller.press(LedgerKey.Digit(0))
                        }
                        // Delete shows only an icon, so its accessible name comes from the
                        // localized copy.
                        LedgerKey(
                            shape = RoundedCornerShape(LedgerStyle.keyRadius.dp),
                            pressScale = LedgerStyle.pressDigitScale,
                            modifier = Modifier.weight(1f).height(LedgerLayout.keyHeight.dp),
                            contentDescription = state.copy.delete,
                            onClick = {
                                tick()
                                controller.press(LedgerKey.Back)
                            },
                        ) {
                            // Backspace key; its label carries the accessible name.
                            LedgerIcon(
                                glyph = LedgerGlyph.BACKSPACE,
                                size = 20.dp,
                                tint = LocalLedgerTheme.current.ink,
                            )
                        }
                    }
                }

                // Action column: Collapse over Next.
                Column(
                    modifier = Modifier.width(74.dp),
                    verticalArrangement = Arrangement.spacedBy(LedgerLayout.keyGap.dp),
                ) {
                    // Collapse only calls the caller's onClose and leaves the controller
                    // untouched.
                    LedgerKey(
                        shape = RoundedCornerShape(LedgerStyle.keyRadius.dp),
                        pressScale = LedgerStyle.pressDigitScale,
                        modifier = Modifier.fillMaxWidth().height(LedgerLayout.keyHeight.dp),
                        contentDescription = state.copy.collapse,
                        onClick = {
                            tick()
                            onClose()
                        },
                    ) {
                        LedgerIcon(
                            glyph = LedgerGlyph.CARET_DOWN,
                            size = 20.dp,
                            tint = LocalLedgerTheme.current.ink,
                        )
                    }
                    // Collapse is 48dp, plus a 6dp gap, plus Next's 156dp, for 210dp in total.
                    // That matches the digit column's four 48dp rows plus three 6dp gaps, so both
                    // columns end level.
                    NextKey(isLast = isLast, copy = state.copy) {
                        tick()
                        onNext()
                    }
                }
            }
        }
    }
}

/**
 * Digit keys share one size and press scale. Their label doubles as the accessible name through TextKey.
 */
@Composable
private fun DigitKey(digit: Int, modifier: Modifier, onClick: () -> Unit) {
    TextKey(digit.toString(), LedgerStyle.keyDigit, LedgerStyle.pressDigitScale, modifier, onClick = onClick)
}

/**
 * A text-labelled key of fixed 48dp height whose visible label is also its accessibility label.
 */
@Composable
private fun TextKey(
    label: String,
    size: Float,
    pressScale: Float,
    modifier: Modifier = Modifier,
    isActive: Boolean = true,
    onClick: () -> Unit,
) {
    LedgerKey(
        shape = RoundedCornerShape(LedgerStyle.keyRadius.dp),
        pressScale = pressScale,
        modifier = modifier.height(LedgerLayout.keyHeight.dp),
        enabled = isActive,
        onClick = onClick,
        contentDescription = label,
    ) {
        LedgerText(label, size, LedgerWeight.MEDIUM, color = LocalLedgerTheme.current.ink)
    }
}

/**
 * A tall key whose icon and text both switch on isLast: CHECK with "done" on the final cell,
 * ARROW_LEFT with "next" otherwise.
 */
@Composable
private fun NextKey(isLast: Boolean, copy: LedgerCopy, onClick: () -> Unit) {
    val theme = LocalLedgerTheme.current
    LedgerKey(
        shape = RoundedCornerShape(LedgerStyle.keyRadius.dp),
        pressScale = LedgerStyle.pressNextScale,
        modifier = Modifier.fillMaxWidth().height(156.dp),
        contentDescription = if (isLast) copy.done else copy.next,
        onClick = onClick,
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            LedgerIcon(
                glyph = if (isLast) LedgerGlyph.CHECK else LedgerGlyph.ARROW_LEFT,
                size = 20.dp,
                tint = theme.ink,
            )
            LedgerText(
                text = if (isLast) copy.done else copy.next,
                sp = 14f,
                weight = LedgerWeight.BOLD,
                color = theme.ink,
            )
        }
    }
}

/** Nudge button with press-and-hold auto-repeat. */
@Composable
private fun StepButton(
    dir: Int,
    cell: LedgerCell,
    value: Double,
    spec: LedgerSpec,
    onChange: (Double) -> Unit,
) {
    // The button previews where one step would land. If smart returns the unchanged value, the
    // button counts as at its limit and is drawn inactive.
    val view = LocalView.current
    val theme = LocalLedgerTheme.current
    val target = LedgerStep.smart(cell.field, value, dir, spec)
    val atLimit = target == value

    // The hold is released as soon as the limit is reached, and an
    // at-limit button can't latch again.
    val current = rememberUpdatedState(value)
    var pressed by remember { mutableStateOf(false) }

    // A step re-reads the latest value and does nothing when smart returns it unchanged. This
    // keeps a repeat at the limit from writing or vibrating.
    val stepOnce = rememberUpdatedState {
        val next = LedgerStep.smart(cell.field, current.value, dir, spec)
        if (next != current.value) {
            onChange(next)
            LedgerHaptics.detent(view)
        }
    }
    // Reaching the limit clears the pressed flag. The button will not resume repeating on its own
    // once it moves off the limit.
    LaunchedEffect(atLimit) { if (atLimit) pressed = false }
    // The effect restarts whenever pressed or atLimit changes. Releasing the button or hitting the
    // limit cancels the running delay and ends the endless loop.
    LaunchedEffect(pressed, atLimit) {
        if (pressed && !atLimit) {
            stepOnce.value.invoke()
            delay(HOLD_DELAY_MS)
            var interval = HOLD_START_MS
            while (true) {
                stepOnce.value.invoke()
                delay(interval.toLong())
                interval = kotlin.math.max(HOLD_FASTEST_MS, interval * HOLD_ACCELERATION)
            }
        }
    }

    // A touch steps through the press (repeating while held), not through a tap as well, and
    // stepOnce plays a detent only on a real change. The accessible label reads the sign and the
    // previewed target.
    LedgerKey(
        shape = CircleShape,
        pressScale = LedgerStyle.pressSmartScale,
        modifier = Modifier.size(width = 58.dp, height = LedgerLayout.dockBar.dp),
        enabled = !atLimit,
        onChange = { pressed = it },
        touchTap = false,
        onClick = { stepOnce.value.invoke() },
        contentDescription = (if (dir > 0) "+" else "\u2212") + " " + LedgerNumber.format(cell.field, target),
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            LedgerIcon(
                glyph = if (dir > 0) LedgerGlyph.PLUS else LedgerGlyph.MINUS,
                size = 16.dp,
                tint = theme.ink,
            )
            LedgerText(
                text = LedgerNumber.format(cell.field, target),
                sp = 12f,
                weight = LedgerWeight.SEMIBOLD,
                color = theme.brand,
            )
        }
    }
}

/**
 * When v matches roundHalfAway(v), it is printed through Long without a decimal part. Other
 * values keep Double's default text, for example 2.5.
 */
private fun trim(v: Double): String =
    if (v == roundHalfAway(v)) v.toLong().toString() else v.toString()
