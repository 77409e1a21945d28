/*
 * Event record with no fields, for events that carry no payload.
 */
package app.cylario.focuscarousel

import expo.modules.kotlin.records.Record

internal class EmptyEvent : Record
