/*
 * Fixes the coin's measurements as metre constants. The radii grow from FIELD_RADIUS through
 * RING_RADIUS to CORE_RADIUS. RELIEF_LAYERS is a count, not a length.
 */
package app.cylario.medallionnative

/**
 * All dimensions are in metres, so the scene keeps the coin's real size no
 * matter what screen size carries it.
 *
 * THICKNESS    - side height.
 * FIELD_RADIUS - front/back print disc.
 */
internal object CoinSpec {
  const val FIELD_RADIUS = 0.0405f
  const val RING_RADIUS = 0.0427f
  const val CORE_RADIUS = 0.0470f
  const val THICKNESS = 0.0110f
  const val RING_PIPE = 0.0016f
  const val RELIEF = 0.0013f
  const val RELIEF_LAYERS = 16
  const val DOME = 0.0035f
  const val FACE_LIFT = 0.0003f
}
