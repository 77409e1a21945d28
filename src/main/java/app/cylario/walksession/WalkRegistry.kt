/*
 * Keeps one shared slot for the active WalkRunner behind the object's monitor: claim fills it only
 * when empty, release clears it only for the same instance, and the generation queries read it.
 * Every member is synchronized, so the check-then-set steps in claim and release cannot interleave
 * across threads.
 */
package app.cylario.walksession

/**
 * The process-wide walking guard: at most one runner is registered at a time,
 * so a second start cannot stack a second runner, and a release only takes
 * effect for the runner that holds the slot.
 *
 * The generation of the last released runner is kept, so a terminal event that
 * arrives after its walk ended can still be matched to that walk.
 */
object WalkRegistry {
  private var current: WalkRunner? = null
  private var lastCompletedGeneration: String? = null

  /**
   * Take the slot for [runner]; false when another walk already holds it.
   */
  @Synchronized
  fun claim(runner: WalkRunner): Boolean {
    if (current != null) return false
    current = runner
    return true
  }

  /** The runner currently holding the slot, if any. */
  @Synchronized
  fun running(): WalkRunner? = current

  /**
   * Free the slot only for [runner]. A runner that no longer holds the slot
   * must not knock a newer walk out of the registry.
   */
  @Synchronized
  fun release(runner: WalkRunner): Boolean {
    // Identity comparison: a runner whose walk already ended returns false here, even when a newer
    // runner holds the slot.
    if (current !== runner) return false
    // Recorded before clearing, so acceptsTerminalGeneration can still match this walk once
    // current is null; only the latest release is remembered.
    lastCompletedGeneration = runner.generation
    current = null
    return true
  }

  /** True while a live runner is registered. */
  @Synchronized
  fun holdsRunner(): Boolean = current != null

  /**
   * True when [generation] names the runner that is running right now.
   */
  @Synchronized
  fun isCurrentGeneration(generation: String): Boolean = current?.generation == generation

  /**
   * True when [generation] may still deliver its walk's outcome: the running
   * runner's generation while one is registered, otherwise the generation of
   * the last released runner.
   */
  @Synchronized
  fun acceptsTerminalGeneration(generation: String): Boolean {
    // While a runner is registered, only its generation is accepted, even if the argument matches
    // the last released one.
    current?.let { running -> return running.generation == generation }
    return lastCompletedGeneration == generation
  }
}
