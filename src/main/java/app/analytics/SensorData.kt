package app.analytics

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.math.sqrt

/**
 * Which motion sensors reported while a screen was shown. One instance per process; the flags are
 * cleared when the activity stops.
 */
class SensorData private constructor(context: Context) : SensorEventListener {
    val sensorManager = context.applicationContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    var motionDetected = false
    var gyroscopeActive = false
    var accelerometerActive = false
    var magnetometerActive = false

    /**
     * Listens to the gyroscope, accelerometer and magnetometer; a sensor the device lacks is skipped.
     */
    fun registerSensors() {
        for (type in intArrayOf(Sensor.TYPE_GYROSCOPE, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD)) {
            sensorManager.getDefaultSensor(type)?.let {
                sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_NORMAL)
            }
        }
    }

    override fun onSensorChanged(event: SensorEvent) {
        when (event.sensor.type) {
            Sensor.TYPE_GYROSCOPE -> {
                gyroscopeActive = true
                // A rotation rate above the resting noise means the device is being moved.
                val v = event.values
                if (sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]) > MOTION_RAD_PER_SECOND) {
                    motionDetected = true
                }
            }
            Sensor.TYPE_ACCELEROMETER -> accelerometerActive = true
            Sensor.TYPE_MAGNETIC_FIELD -> magnetometerActive = true
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    companion object {
        private const val MOTION_RAD_PER_SECOND = 0.1f
        private var instance: SensorData? = null

        @JvmStatic
        fun getInstance(context: Context): SensorData = instance ?: SensorData(context).also { instance = it }
    }
}
