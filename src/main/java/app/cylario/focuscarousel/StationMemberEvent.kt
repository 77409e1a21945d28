/*
 * Expo record pairing Int station and member fields, each defaulting to zero.
 */
package app.cylario.focuscarousel

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

internal class StationMemberEvent(@Field val station: Int = 0, @Field val member: Int = 0) : Record
