/*
 * The payload of an event that carries no data.
 */
package app.cylario.glassdrag

import expo.modules.kotlin.records.Record

/** An event with no payload. */
internal class EmptyEvent : Record
