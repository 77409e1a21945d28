/*
 * Expo record carrying one editing flag, false unless set.
 */
package app.cylario.focusledger

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

class LedgerEditingEvent(
    @Field
    val editing: Boolean = false,
) : Record
