/*
 * Expo record with no fields, so it carries no data.
 */
package app.cylario.focusledger

import expo.modules.kotlin.records.Record

class LedgerEmptyEvent : Record
