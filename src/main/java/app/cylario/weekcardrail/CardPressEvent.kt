package app.cylario.weekcardrail

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

/** `onCardPress` — fired with the tapped card's index. */
class CardPressEvent(@Field val index: Int = 0) : Record
