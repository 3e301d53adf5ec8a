/*
 * Turns accelerometer and magnetometer readings into a compass heading in degrees plus an
 * eight-point direction name, delivered to a listener. The constructor looks up both sensors.
 * start() stores the listener and registers this object for both sensors, returning false when the
 * manager or either sensor is missing; stop() unregisters it. Each event overwrites the latest
 * reading for its sensor type, then the heading is recomputed from both stored readings and sent
 * to the listener.
 */
package com.github.soltalia.nyp_eas.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

public class CompassUtils implements SensorEventListener {
    private static final String TAG = "CompassUtils";
    
    // Sensors
    private SensorManager sensorManager;
    /**
     * Null when the sensor manager was null or the device has no such sensor; start() checks this.
     */
    private Sensor accelerometer;
    private Sensor magnetometer;
    
    // Orientation angles
    private float[] accelerometerReading = new float[3];
    /**
     * Reused buffers: three axis values per sensor, a 3x3 rotation matrix stored as 9 floats, and
     * three orientation angles.
     */
    private float[] magnetometerReading = new float[3];
    private float[] rotationMatrix = new float[9];
    private float[] orientationAngles = new float[3];
    
    // Callback for orientation changes
    public interface CompassUpdateListener {
        void onCompassUpdate(float degrees, String direction);
    }
    
    private CompassUpdateListener listener;
    
    public CompassUtils(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        
        if (sensorManager != null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        }
    }
    
    /**
     * Start the compass sensors
     * @param listener Callback for compass updates
     * @return true if sensors are available, false otherwise
     */
    public boolean start(CompassUpdateListener listener) {
        // The listener is stored before the availability check, so it is kept even when start()
        // returns false.
        this.listener = listener;
        
        if (sensorManager == null || accelerometer == null || magnetometer == null) {
            Log.e(TAG, "Sensors not available");
            return false;
        }
        
        // Use SENSOR_DELAY_GAME for more responsive sensor updates
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        // Both sensors report to this same object, so onSensorChanged receives events from either
        // one.
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
        return true;
    }
    
    /**
     * Stop the compass sensors
     */
    public void stop() {
        if (sensorManager != null) {
            // Unregisters this listener from every sensor it was registered for.
            sensorManager.unregisterListener(this);
        }
    }
    
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Check which sensor has new values
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Only the first three values (x, y, z) are copied into the buffer.
            System.arraycopy(event.values, 0, accelerometerReading, 0, accelerometerReading.length);
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, magnetometerReading, 0, magnetometerReading.length);
        }
        
        // Update orientation angles
        updateOrientationAngles();
    }
    
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
    
    /**
     * Runs after every event from either sensor, so updates arrive at about the combined rate of
     * both.
     */
    private void updateOrientationAngles() {
        // Compute rotation matrix; without both readings (or in free fall) there is no heading yet
        if (!SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerReading, magnetometerReading)) {
            return;
        }
        
        // Compute orientation angles
        SensorManager.getOrientation(rotationMatrix, orientationAngles);
        
        // Convert azimuth from radians to degrees
        float azimuthInRadians = orientationAngles[0];
        // getOrientation gives the azimuth in radians between -π and π. For example, -0.5 rad is
        // about -28.6°; adding 360 and taking % 360 gives 331.4°, which maps to "Northwest".
        float azimuthInDegrees = (float) Math.toDegrees(azimuthInRadians);
        
        // Normalize to 0-360
        float normalizedAzimuth = (azimuthInDegrees + 360) % 360;
        
        // Get direction
        String direction = getDirectionFromDegrees(normalizedAzimuth);
        
        // Notify listener
        if (listener != null) {
            // The listener is null only if start() was passed null; updates are then computed but
            // dropped.
            listener.onCompassUpdate(normalizedAzimuth, direction);
        }
    }
    
    /**
     * Splits the circle into eight 45° sectors, each centred on a compass point, e.g. 100° falls
     * in [67.5, 112.5) and gives "East".
     */
    private String getDirectionFromDegrees(float degrees) {
        // North spans the 0/360 wrap, so it needs OR rather than AND; both 350° and 10° give
        // "North".
        if (degrees >= 337.5 || degrees < 22.5) return "North";
        if (degrees >= 22.5 && degrees < 67.5) return "Northeast";
        if (degrees >= 67.5 && degrees < 112.5) return "East";
        if (degrees >= 112.5 && degrees < 157.5) return "Southeast";
        if (degrees >= 157.5 && degrees < 202.5) return "South";
        if (degrees >= 202.5 && degrees < 247.5) return "Southwest";
        if (degrees >= 247.5 && degrees < 292.5) return "West";
        if (degrees >= 292.5 && degrees < 337.5) return "Northwest";
        // Reached only when every comparison fails, as with NaN.
        return "Unknown";
    }
}
