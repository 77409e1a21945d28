/*
 * Exposes a step-counting walk session to JavaScript as the WalkSession module. A start call
 * checks the activity type, drops the strength keep-alive and waits for permission answers. It
 * then makes a runner tagged with a fresh generation id, claims it in WalkRegistry, begins it and
 * holds a keep-alive. Ending or discarding goes through the registry's release. Only a successful
 * release sends the ended state and drops the keep-alive, so a runner that is no longer registered
 * does neither.
 */
package app.cylario.walksession

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager

import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

import java.util.UUID

class WalkSessionModule : Module() {

    /**
     * Throws whenever the React context is null, so every call that touches context fails then,
     * including the keep-alive calls.
     */
    private val context: Context
        get() = appContext.reactContext ?: throw IllegalArgumentException("React context is gone")

    override fun definition() = ModuleDefinition {
        Name("WalkSession")

        Events("onWalkMetrics", "onWalkState")

        Function("isSupported") {
            val sensors = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
            // Support means only that a step counter sensor exists on the device.
            sensors.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) != null
        }

        Function("isRunning") {
            WalkRegistry.holdsRunner()
        }

        /** Whether [generation] belongs to the walk the registry has on record. */
        Function("isCurrentGeneration") { generation: String ->
            WalkRegistry.isCurrentGeneration(generation)
        }

        /** Asks the registry whether an ending reported under [generation] may be accepted. */
        Function("acceptsTerminalGeneration") { generation: String ->
            WalkRegistry.acceptsTerminalGeneration(generation)
        }

        /**
         * Begin counting. Rejects with bad_activity for an unknown type,
         * permission_denied, already_running or start_failed; resolves once the
         * walk is running.
         */
        AsyncFunction("start") { activityType: String, promise: Promise ->
            startWalk(activityType, promise)
        }

        AsyncFunction("end") { promise: Promise ->
            val runner = WalkRegistry.running()
            // With no registered runner, end rejects rather than resolving with an empty result.
            if (runner == null) {
                promise.reject("not_running", "No walk is running.", null)
                return@AsyncFunction
            }
            // finish runs before release, and its result resolves the promise even when release
            // returns false; in that case no ended event is sent and the keep-alive stays.
            val result = runner.finish()
            if (WalkRegistry.release(runner)) {
                sendEvent("onWalkState", mapOf("state" to "ended", "generation" to runner.generation))
                KeepAlive.release(context, OWNER)
            }
            promise.resolve(result)
        }

        AsyncFunction("discard") { promise: Promise ->
            discardRunning()
            promise.resolve(null)
        }

        // runCatching swallows any exception raised during teardown, such as the context getter
        // throwing.
        OnDestroy { runCatching { discardRunning() } }
    }

    private fun startWalk(activityType: String, promise: Promise) {
        // Any other type is rejected before any permission prompt is shown.
        if (activityType !in setOf("walking", "running", "cycling")) {
            promise.reject("bad_activity", "Unknown activity type: $activityType", null)
            return
        }

        // Drop any keep-alive held by the strength session before asking for permissions.
        KeepAlive.release(context, StrengthKeepAliveModule.OWNER)

        WalkPermissions.ask(appContext) { activityRecognition, location ->
            launch(promise, activityRecognition, location)
        }
    }

    /** Continues once the permission answers are in. */
    private fun launch(promise: Promise, activityRecognition: Boolean, location: Boolean) {
        if (!activityRecognition) {
            promise.reject(
                "permission_denied",
                "Physical activity permission is needed to count steps.",
                null,
            )
            return
        }

        // A new random id per walk is attached to every metrics payload and state event, so
        // JavaScript can tell a current walk's events from a stale one's.
        val generation = UUID.randomUUID().toString()
        val runner = WalkRunner(
            context = context.applicationContext,
            generation = generation,
            onMetrics = { payload -> sendEvent("onWalkMetrics", payload + ("generation" to generation)) },
        )

        // Claiming before begin means a second start fails without touching sensors.
        if (!WalkRegistry.claim(runner)) {
            promise.reject("already_running", "A walk is already running.", null)
            return
        }

        // On a failed begin the runner is stopped and released, and no keep-alive is held or state
        // event sent.
        if (!runner.begin(location)) {
            runner.stop()
            WalkRegistry.release(runner)
            promise.reject("start_failed", "The step counter could not be started.", null)
            return
        }

        // The keep-alive is taken only after begin succeeds, so a failed start never leaves one
        // held.
        KeepAlive.hold(context, OWNER, location)

        sendEvent("onWalkState", mapOf("state" to "running", "generation" to generation))
        promise.resolve(null)
    }

    /** Stops the running walk without finishing it and releases its keep-alive. */
    private fun discardRunning() {
        // Does nothing when no walk is registered.
        val runner = WalkRegistry.running() ?: return
        runner.stop()
        if (WalkRegistry.release(runner)) {
            sendEvent("onWalkState", mapOf("state" to "ended", "generation" to runner.generation))
            KeepAlive.release(context, OWNER)
        }
    }

    private companion object {
        /**
         * The owner that start holds; end and discard pass it too, so both paths release the same
         * keep-alive.
         */
        const val OWNER = "walk"
    }
}
