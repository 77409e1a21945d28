/*
 * Expo record carrying a single String id field for event payloads.
 */
package app.cylario.focuscarousel

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

internal class IdEvent(@Field val id: String = "") : Record
