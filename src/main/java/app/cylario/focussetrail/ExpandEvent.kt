/*
 * Declares an empty Expo record type that carries no fields.
 */
package app.cylario.focussetrail

import expo.modules.kotlin.records.Record

class ExpandEvent : Record
