package app.cylario.exercisepicklist

/** One catalog section to render as a header plus its rows. */
data class PickSection(
    val key: String,
    val title: String,
    /** Whether this section's header shows a star. */
    val star: Boolean,
    /** Optional glyph name shown in the header. */
    val glyph: String?,
    /** Optional hint shown after the title. */
    val hint: String?,
    /** Item count; null while unknown. */
    val count: Int?,
    /** Optional note shown while [count] is null. */
    val waitingLabel: String?,
    /** Whether this section names a muscle. */
    val namesMuscle: Boolean,
    val rows: List<PickRow>,
    /** Skeleton rows to render at the end of the section. */
    val placeholders: Int,
)
