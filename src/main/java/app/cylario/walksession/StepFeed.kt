/*
 * Turns the cumulative hardware step counter into steps taken since start and passes each value to
 * the callback as a Double. start clears the baseline and registers for updates at UI rate. The
 * first event after that becomes the baseline, so it reports 0.
 */
package app.cylario.walksession

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

/**
 * Step feed backed by the hardware step-counter sensor. Reports steps as the delta
 * from the first counter value observed after [start].
 */
class StepFeed(context: Context, private val onSteps: (Double) -> Unit) : SensorEventListener {

  private val manager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
  private val sensor: Sensor? = manager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)
  private var baseline: Float? = null

  fun isAvailable(): Boolean = sensor != null

  fun start(): Boolean {
    val counter = sensor ?: return false
    baseline = null
    return manager.registerListener(this, counter, SensorManager.SENSOR_DELAY_UI)
  }

  fun stop() {
    manager.unregisterListener(this)
  }

  override fun onSensorChanged(event: SensorEvent) {
    val total = event.values.firstOrNull() ?: return
    // For example, counter readings of 5000 then 5042 yield 0.0 then 42.0. A reading below the
    // baseline is reported as 0.
    val base = baseline ?: total.also { baseline = it }
    onSteps((total - base).coerceAtLeast(0f).toDouble())
  }

  override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit
}
