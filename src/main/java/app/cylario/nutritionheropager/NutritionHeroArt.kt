package app.cylario.nutritionheropager

/** A card's art: an http(s) URL, a file:// path or a bundled drawable name, as [ArtCache] reads it. */
data class NutritionHeroArt(val uri: String)
