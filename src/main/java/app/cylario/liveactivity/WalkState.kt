/*
 * Turns an untyped key-value payload into an immutable walk snapshot. It rejects the payload when
 * the identifier or start time is unusable, and otherwise tolerates missing or mistyped metrics
 * and labels.
 */
package app.cylario.liveactivity

data class WalkState(
    val walkId: String,
    val startedAt: Long,
    val km: Double?,
    val steps: Double?,
    val kcal: Double?,
    val paceLabel: String,
    val titleLabel: String,
    val kmLabel: String,
    val stepsLabel: String,
    val durationLabel: String,
    val kcalLabel: String,
    val goalFraction: Double?,
) {
    companion object {
        fun parse(payload: Map<String, Any?>): WalkState? {
            // A missing or non-String walkId makes the whole payload unusable, so parse returns
            // null instead of a partial state.
            val id = payload["walkId"] as? String ?: return null
            // Null from instant rejects the payload the same way. Both required checks run before
            // any other key is read.
            val started = instant(payload["startedAt"]) ?: return null

            // Any Number subtype is accepted and widened, so an Int 3 becomes 3.0. Absent or
            // non-numeric values stay null rather than failing the parse.
            return WalkState(
                walkId = id,
                startedAt = started,
                km = (payload["km"] as? Number)?.toDouble(),
                steps = (payload["steps"] as? Number)?.toDouble(),
                kcal = (payload["kcal"] as? Number)?.toDouble(),
                paceLabel = text(payload["paceLabel"]),
                titleLabel = text(payload["titleLabel"]),
                kmLabel = text(payload["kmLabel"]),
                stepsLabel = text(payload["stepsLabel"]),
                durationLabel = text(payload["durationLabel"]),
                kcalLabel = text(payload["kcalLabel"]),
                goalFraction = (payload["goalFraction"] as? Number)?.toDouble(),
            )
        }
    }
}
