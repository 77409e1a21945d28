package app.cylario.glassmenu

/** A rendered icon in the cluster. */
data class ClusterItem(
    val id: String,
    val systemImage: String,
    val glyphPointSize: Double,
    val accessibilityLabel: String,    // for TalkBack
    val menu: List<MenuNode>,
    val tint: String?,
    val immediate: Boolean,
)
