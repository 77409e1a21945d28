/*
 * Holds a page id string as an Expo record, empty by default.
 */
package app.cylario.programdaypager

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

class PageChangeEvent(
    @Field val id: String = "",
) : Record
