/*
 * Holds a day picture's URI: a hero picture or an exercise row's picture.
 */
package app.cylario.programdaypager

data class DayImage(val uri: String)
