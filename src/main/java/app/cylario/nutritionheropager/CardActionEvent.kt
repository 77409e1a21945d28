package app.cylario.nutritionheropager

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

/**
 * A hero card was tapped. [id] identifies the tapped card.
 */
class CardActionEvent(@Field val id: String = "") : Record
