/*
 * Lays out a horizontal rail of week cards that snaps to cards, opens scrolled so today's card is
 * in view, and sizes each card from the available width. WeekCardRail works out a start index and
 * a card width, then hands each card to WeekCardCell. WeekCardCell adds a press-scale animation, a
 * click target for door cards and a bar under today's card. The isRtl flag overrides the ambient
 * layout direction, and reduceMotion turns the opening scroll into a jump and turns off the press
 * scale.
 */
package app.cylario.weekcardrail

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

/**
 * Number of cards visible at once; it sets the card width and decides whether the row scrolls at
 * all.
 */
private const val SHOWN = 3

@Composable
fun WeekCardRail(
  cards: List<WeekCard>,
  colors: WeekCardColors,
  isRtl: Boolean,
  reduceMotion: Boolean,
  onPress: (Int) -> Unit,
  onMeasure: (Float) -> Unit,
) {
  val direction = if (isRtl) LayoutDirection.Rtl else LayoutDirection.Ltr
  val density = LocalDensity.current
  val listState = rememberLazyListState()
  // Open so that today's card is the last of the initially shown cards.
  val today = cards.indexOfFirst { it.today }
  // With no today card, indexOfFirst gives -1, so the rail opens at 0; with today at index 5, it
  // opens at 3 and shows cards 3, 4 and 5.
  val opening = if (today >= SHOWN) today - 2 else 0
  // Keyed on the list, so the opening scroll runs again whenever a new cards list arrives.
  LaunchedEffect(cards) {
    if (reduceMotion) listState.scrollToItem(opening) else listState.animateScrollToItem(opening)
  }
  // Overriding the layout direction mirrors the item order and the start/end padding, whatever the
  // surrounding layout uses.
  CompositionLocalProvider(LocalLayoutDirection provides direction) {
    // Unbounded wrapContentHeight lets the row take its natural height, which onSizeChanged
    // converts from pixels to dp for onMeasure.
    BoxWithConstraints(Modifier.fillMaxSize().wrapContentHeight(align = Alignment.Top, unbounded = true)) {
      val width = cardWidth(maxWidth, cards.size)
      LazyRow(
        state = listState,
        modifier = Modifier.onSizeChanged { onMeasure(it.height / density.density) },
        contentPadding = PaddingValues(start = 20.dp, top = 0.dp, end = 20.dp, bottom = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
        flingBehavior = rememberSnapFlingBehavior(lazyListState = listState),
        userScrollEnabled = cards.size > SHOWN,
      ) {
        // Card ids must be unique, since LazyRow rejects duplicate keys; the press callback passes
        // card.index, not the position in this list.
        itemsIndexed(cards, key = { _, card -> card.id }) { _, card ->
          WeekCardCell(card, colors, reduceMotion, Modifier.width(width)) { onPress(card.index) }
        }
      }
    }
  }
}

// Up to SHOWN cards share the width; beyond that, SHOWN cards fit with a 28dp peek of the next one.
private fun cardWidth(width: Dp, count: Int): Dp =
  if (count <= SHOWN) {
    // The 40dp is the 20dp start and end padding, and each gap is 8dp. With 360dp and two cards,
    // each is (360 - 40 - 8) / 2 = 156dp; with five cards, each is (360 - 40 - 24 - 28) / 3 ≈
    // 89.3dp. An empty list divides by 1.
    val gaps = 8f * maxOf(count - 1, 0)
    (((width - 40.dp - gaps.dp).value / maxOf(count, 1)).coerceAtLeast(0f)).dp
  } else {
    (((width - 40.dp - 24.dp - 28.dp).value / SHOWN).coerceAtLeast(0f)).dp
  }

@Composable
private fun WeekCardCell(
  card: WeekCard,
  colors: WeekCardColors,
  reduceMotion: Boolean,
  modifier: Modifier,
  onClick: () -> Unit,
) {
  // The clickable below shares this source, so its pressed state drives the scale; indication is
  // null, which leaves the scale as the only press feedback.
  val interaction = remember { MutableInteractionSource() }
  val pressed by interaction.collectIsPressedAsState()
  val scale by animateFloatAsState(
    targetValue = if (pressed && !reduceMotion) 0.96f else 1f,
    animationSpec = spring(dampingRatio = 0.7f, stiffness = 440f),
    label = "weekCardPress",
  )
  // clearAndSetSemantics makes each card read only as its accessibility label, and only door cards
  // become clickable buttons.
  Box(modifier) {
    WeekCardView(
      card = card,
      colors = colors,
      modifier = Modifier
        .graphicsLayer { scaleX = scale; scaleY = scale }
        .clearAndSetSemantics { contentDescription = card.accessibilityLabel }
        .let { base ->
          if (card.door) base.clickable(
            interactionSource = interaction,
            indication = null,
            role = Role.Button,
            onClick = onClick,
          ) else base.semantics {}
        },
    )
    // The bar is offset 8dp down into the row's 12dp bottom padding and is hidden from
    // accessibility services.
    if (card.today) {
      Box(
        Modifier
          .align(Alignment.BottomCenter)
          .offset(y = 8.dp)
          .size(28.dp, 4.dp)
          .background(colors.foreground, RoundedCornerShape(50))
          .clearAndSetSemantics {},
      )
    }
  }
}
