package app.cylario.nutritionheropager

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

// Fired when a swipe settles on a page.
class PageSettleEvent(@Field val index: Int = 0) : Record
