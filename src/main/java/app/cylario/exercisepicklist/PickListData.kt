/*
 * Bundles the parsed pick list content and palette for rendering together.
 */
package app.cylario.exercisepicklist

class PickListData(
    val items: Map<Int, PickItem>,
    val sections: List<PickSection>,
    val trail: PickTrail?,
    val empty: PickEmpty?,
    val glyphs: PickGlyphs,
    val colors: PickColors,
)
