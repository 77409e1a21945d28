/*
 * Declares an Expo Record subclass that carries no fields.
 */
package app.cylario.quoteglass

import expo.modules.kotlin.records.Record

class ActivateEvent : Record
