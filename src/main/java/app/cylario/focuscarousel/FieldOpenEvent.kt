/*
 * Event record for a field opening: field name, member index, and x, y, width, height and size
 * values, defaulting to empty or zero.
 */
package app.cylario.focuscarousel

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

internal class FieldOpenEvent(
  @Field val field: String = "",
  @Field val member: Int = 0,
  @Field val x: Double = 0.0,
  @Field val y: Double = 0.0,
  @Field val width: Double = 0.0,
  @Field val height: Double = 0.0,
  @Field val size: Double = 0.0,
) : Record
