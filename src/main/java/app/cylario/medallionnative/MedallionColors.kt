/*
 * Groups five Int colour values that MedallionArt carries with its textures.
 */
package app.cylario.medallionnative

internal class MedallionColors(
  val light: Int,
  val dark: Int,
  val rim: Int,
  val relief: Int,
  val reliefSide: Int
)
