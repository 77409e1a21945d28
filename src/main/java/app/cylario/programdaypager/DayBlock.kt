/*
 * Groups a day's DayRow list under an id and a nullable caption.
 */
package app.cylario.programdaypager

data class DayBlock(val id: String, val caption: String?, val rows: List<DayRow>)
