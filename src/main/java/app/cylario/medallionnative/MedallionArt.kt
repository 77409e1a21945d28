package app.cylario.medallionnative

import android.graphics.Bitmap

/**
 * One immutable texture set, kept together as a unit with its colours.
 */
internal class MedallionArt(
  val colors: MedallionColors,
  val field: Bitmap?,
  val frontMask: Bitmap?,
  val backMask: Bitmap?,
  val frontWall: Bitmap?,
  val backWall: Bitmap?
)
