/*
 * Lenient casts: any number widens to Long, and anything but a String reads as empty.
 */
package app.cylario.liveactivity

internal fun Any?.instant(): Long? = (this as? Number)?.toLong()

internal fun Any?.text(): String = this as? String ?: ""
