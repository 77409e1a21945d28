/*
 * Checks the hero card pager through the host, and checks its JSON decoding directly. The first
 * test mounts two cards, taps the first card's call to action, drags, taps again and then swaps in
 * cards that fail to decode. It expects one action followed by two settled pages, in that order.
 * The other tests decode cards and a theme from strings and check every fallback.
 */
package app.cylario.nutritionheropager

import androidx.compose.ui.graphics.Color
import app.cylario.host.Host
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w390dp-h844dp-xhdpi")
class NutritionHeroPagerTest {
  @Test
  fun ctaSendsTheCardIdAndLaterSettledPagesAreReported() {
    val lines = mutableListOf<String>()
    val host = Host { lines += it }
    // Art that names no drawable: no decode on a background thread outlives the test.
    val card = { id: String -> """{"id":"$id","art":{"uri":"no-such-art"},"title":"$id","line":"l","cta":"Go"}""" }
    host.step(JSONObject().put("mount", "NutritionHeroPagerView").put("id", "hero").put("width", 390).put("height", 400)
      .put("props", JSONObject().put("cardsJson", "[${card("scan")},${card("plan")}]").put("availableHeight", 380)))
    // The tap at (216, 319) lands on the first card's cta, which reports that card's id.
    host.step(JSONObject("""{"tap": [216, 319]}"""))
    // A 300 ms drag across 240 dp settles on page 1, and the wait lets that settle be reported.
    host.step(JSONObject("""{"touch": [[100, 150], [340, 150]], "ms": 300}"""))
    host.step(JSONObject("""{"wait": 600}"""))
    host.step(JSONObject("""{"tap": [208, 376]}"""))
    host.step(JSONObject("""{"wait": 600}"""))
    // The new cards fail to decode, and no event follows from the swap.
    host.step(JSONObject().put("props", "hero").put("set", JSONObject().put("cardsJson", """[{"id":"no art"}]""")))
    assertEquals(
      listOf("""event hero.onCardAction {"id":"scan"}""", """event hero.onPageSettle {"index":1}""", """event hero.onPageSettle {"index":0}"""),
      lines.filter { it.startsWith("event") },
    )
  }

  @Test
  fun cardsNeedIdAndArtUriAndKeepAbsentLinesNull() {
    // A card with an id and an art uri decodes; a null line stays null, and a missing cta becomes
    // "".
    val card = NutritionHeroJson.cards("""[{"id":"a","art":{"uri":"u"},"line":null}]""").single()
    assertEquals(NutritionHeroArt("u"), card.art)
    assertNull(card.line)
    assertNull(card.lineSpoken)
    assertEquals("", card.cta)
    // One bad card empties the whole list, and so does text that is not a JSON array.
    assertEquals(emptyList<NutritionHeroCardModel>(), NutritionHeroJson.cards("""[{"id":"a","art":{"uri":"u"}},{"id":"b"}]"""))
    assertEquals(emptyList<NutritionHeroCardModel>(), NutritionHeroJson.cards("""[{"art":{"uri":"u"}}]"""))
    assertEquals(emptyList<NutritionHeroCardModel>(), NutritionHeroJson.cards("nope"))
  }

  @Test
  fun themeKeepsFirstAndLastTypeNumbersAndFallsBack() {
    // Each type list keeps only its first and last numbers, so [12,14,17] becomes 12 to 17 and [9]
    // gives 9. "red" is not hex and turns pink.
    val theme = NutritionHeroJson.theme("""{"brand":"#1A2B3C","fg":"red","type":{"xs":[12,14,17],"t":[9]},"dots":{"gap":3}}""")
    assertEquals(Color(0xFF1A2B3C), theme.brand)
    assertEquals(Color(0xFFFFC0CB), theme.fg)
    assertEquals(NutritionHeroTheme().muted, theme.muted)
    assertEquals(12f to 17f, theme.type["xs"])
    assertEquals(9f, theme.line("t"))
    assertEquals(14f to 20f, theme.size("none") to theme.line("none"))
    assertEquals(NutritionHeroDots(gap = 3f), theme.dots)
    // An empty type list throws the whole theme back to its defaults, brand included.
    assertEquals(NutritionHeroTheme(), NutritionHeroJson.theme("""{"brand":"#1A2B3C","type":{"xs":[]}}"""))
    assertEquals(NutritionHeroTheme(), NutritionHeroJson.theme("[]"))
    // An eight-digit hex is not accepted here and gives pink.
    assertEquals(Color(0xFFFFC0CB), hexColor("#1A2B3C80"))
  }
}
