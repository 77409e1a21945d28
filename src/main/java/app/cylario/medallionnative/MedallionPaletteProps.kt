/*
 * The coin's palette as JavaScript passes it in the `palette` prop. Each colour has a default, and
 * equal palettes compare equal, so the art reloads only when a colour really changes.
 */
package app.cylario.medallionnative

import android.graphics.Color
import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

internal data class MedallionPaletteProps(
  @Field val light: Color = Color.valueOf(0xFFE9C46AL.toInt()),
  @Field val dark: Color = Color.valueOf(0xFF7A5A14L.toInt()),
  @Field val rim: Color = Color.valueOf(0xFFC9A227L.toInt()),
  @Field val relief: Color = Color.valueOf(0xFFF6DE8DL.toInt()),
  @Field val reliefSide: Color = Color.valueOf(0xFF9C7A22L.toInt())
) : Record {
  /** The packed ARGB colours the painter reads. */
  fun colors() = MedallionColors(light.toArgb(), dark.toArgb(), rim.toArgb(), relief.toArgb(), reliefSide.toArgb())
}
