/*
 * Holds a row image's URI alongside its blurhash string.
 */
package app.cylario.exercisepicklist

data class PickImage(val uri: String, val blurhash: String)
