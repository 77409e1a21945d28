/*
 * Lenient casts: any number widens to Long, and anything but a String reads as empty.
 */
package app.cylario.liveactivity

internal fun instant(value: Any?): Long? = (value as? Number)?.toLong()

internal fun text(value: Any?): String = value as? String ?: ""
