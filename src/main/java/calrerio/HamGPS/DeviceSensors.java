/*
 * Keeps six motion and environment sensors plus battery readings on hand, but listens only while
 * callers keep asking for them. Each getter that reads sensor values or battery data calls a tick
 * method, which registers the sensor listener or battery receiver if needed and reloads a
 * countdown. A one-second main-looper timer lowers each countdown and unregisters once it reaches
 * zero, so updates stop about three to four seconds after the last read. Sensor events fill
 * per-slot value arrays, with accelerometer and magnetometer smoothed by a low-pass filter whose
 * strength comes from Prefs. The pointing getters rebuild the orientation from the latest
 * accelerometer and magnetometer values on every call.
 */
package calrerio.HamGPS;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

public class DeviceSensors implements SensorEventListener {

    private final Context context;
    private final Prefs prefs;
    private final SensorManager sensorManager;

    /**
     * Period in milliseconds of both the sensor timer and the battery timer.
     */
    private final int INTERVAL = 1000;
    /**
     * Number of timer ticks a read keeps a source alive: after a reload to 3 the timer counts 3,
     * 2, 1, 0 and unregisters on the tick that finds 0.
     */
    private final int TIMEOUT_RELOAD = 3;

    /**
     * All per-sensor arrays are indexed by the slot numbers given in the constructor, not by
     * Android sensor type.
     */
    private final int NUM_SENSORS = 6;
    private final Sensor[] sensorArray = new Sensor[NUM_SENSORS];
    private final int[] sensorDelayArray = new int[NUM_SENSORS];
    private final int[] sensorTimeoutArray = new int[NUM_SENSORS];
    private final boolean[] sensorIsRegisteredArray = new boolean[NUM_SENSORS];
    private final int[] sensorAccuracyArray = new int[NUM_SENSORS];
    /**
     * Three floats per slot to start with; for unfiltered types onSensorChanged replaces the whole
     * array, so its length then follows the event.
     */
    private final float[][] sensorValuesArray = new float[NUM_SENSORS][3];

    private final BatteryManager batteryManager;
    private final boolean deviceHasBattery;


    private final Handler sensorsTimerHandler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself on every run, so it keeps ticking for the life of this object;
     * unRegisterSensor does nothing for slots that are not registered.
     */
    private final Runnable sensorsTimerRunnable = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < NUM_SENSORS; i++) {
                if (sensorTimeoutArray[i] == 0) {
                    unRegisterSensor(i);
                } else {
                    sensorTimeoutArray[i] = sensorTimeoutArray[i] - 1;
                }
            }
            // Re-run every INTERVAL
            sensorsTimerHandler.postDelayed(this, INTERVAL);
        }
    };

    public DeviceSensors(Context context) {
        this.context = context;
        // The application object must be HamGPS, and its Prefs must already exist when this
        // constructor runs.
        HamGPS hamgps = (HamGPS) context.getApplicationContext();
        this.prefs = hamgps.getPrefs();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        // Now populate arrays of sensors and parameters
        // Parameters: Array index, sensor ID, sensor delay.
        createSensor(0, Sensor.TYPE_ACCELEROMETER, SensorManager.SENSOR_DELAY_GAME);
        // Slots 0 and 1 get the faster game delay because they feed the orientation maths;
        // getDefaultSensor may return null for missing hardware, leaving a null slot that every
        // lookup skips.
        createSensor(1, Sensor.TYPE_MAGNETIC_FIELD, SensorManager.SENSOR_DELAY_GAME);
        createSensor(2, Sensor.TYPE_LIGHT, SensorManager.SENSOR_DELAY_NORMAL);
        createSensor(3, Sensor.TYPE_PRESSURE, SensorManager.SENSOR_DELAY_NORMAL);
        createSensor(4, Sensor.TYPE_AMBIENT_TEMPERATURE, SensorManager.SENSOR_DELAY_NORMAL);
        createSensor(5, Sensor.TYPE_RELATIVE_HUMIDITY, SensorManager.SENSOR_DELAY_NORMAL);

        batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // Presence of a battery is judged only by whether the battery service could be obtained.
        deviceHasBattery = batteryManager != null;
        // Non hardware specific code now: timing
        // Start the update
        sensorsTimerHandler.postDelayed(sensorsTimerRunnable, INTERVAL);
    }

    /**
     * Fills one slot with the default sensor of the given type and the delay used when it is
     * registered.
     */
    private void createSensor(int sensorID, int sensorHwID, int sensorDelay) {
        sensorArray[sensorID] = sensorManager.getDefaultSensor(sensorHwID);
        sensorDelayArray[sensorID] = sensorDelay;
    }

    /**
     * Maps a sensor object back to its slot by equality, returning -1 when no slot holds it.
     */
    private int findSensor(Sensor sensor) {
        for (int i = 0; i < NUM_SENSORS; i++) {
            if ((sensorArray[i] != null) && (sensorArray[i].equals(sensor)))
                return i;
        }
        return -1;
    }

    /**
     * Called on each read: registers lazily on first use and pushes the unregister deadline back
     * by TIMEOUT_RELOAD ticks.
     */
    private void sensorTick(int sensorID) {
        if (!sensorIsRegisteredArray[sensorID])
            registerSensor(sensorID);
        sensorTimeoutArray[sensorID] = TIMEOUT_RELOAD;
    }

    /**
     * A null slot is never registered, so its flag stays false and unRegisterSensor skips it.
     */
    private void registerSensor(int sensorID) {
        if (!sensorIsRegisteredArray[sensorID]) {
            if (sensorArray[sensorID] != null) {
                sensorManager.registerListener(this, sensorArray[sensorID], sensorDelayArray[sensorID]);
                sensorIsRegisteredArray[sensorID] = true;
            }
        }
    }

    private void unRegisterSensor(int sensorID) {
        if (sensorIsRegisteredArray[sensorID]) {
            sensorManager.unregisterListener(this, sensorArray[sensorID]);
            sensorIsRegisteredArray[sensorID] = false;
        }
    }

    /**
     * Exponential moving average done in place on the destination array; with strength 0.8, old
     * value 10 and new reading 20 the result is 10*0.8 + 20*0.2 = 12. Strength 0 copies the
     * reading, values near 1 react slowly, and since the arrays start at zero the first readings
     * ramp up from 0.
     */
    private void lowPassFilter(float[] originValues, float[] destinationValues, float strength) {
        for (int i = 0; i < originValues.length; i++) {
            destinationValues[i] = (destinationValues[i] * strength) + (originValues[i] * (1.0f - strength));
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Determine sensor by its type.
        int sensorID = findSensor(event.sensor);
        // Filtered types update the stored array in place, while other types swap in a fresh copy,
        // so a caller keeping an earlier array only sees later updates for the accelerometer and
        // magnetometer.
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                // The preference is a percentage, so a setting of 80 gives filter strength 0.8.
                lowPassFilter(event.values, sensorValuesArray[sensorID], prefs.getPrefsAccelerometerSmoothness() / 100f);
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                lowPassFilter(event.values, sensorValuesArray[sensorID], prefs.getPrefsMagnetometerSmoothness() / 100f);
                break;
            default:
                sensorValuesArray[sensorID] = event.values.clone();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Stores the reported accuracy per slot for getSensorAccuracy.
        int sensorID = findSensor(sensor);
        sensorAccuracyArray[sensorID] = accuracy;
    }

    /**
     * Unlike getSensorValues, this lookup does not tick, so it never starts listening.
     */
    public boolean getSensorIsPresent(int sensorHwId) {
        for (int i = 0; i < NUM_SENSORS; i++) {
            if ((sensorArray[i] != null) && (sensorArray[i].getType() == sensorHwId)) {
                return true;
            }
        }
        return false;
    }

    public String getSensorVendor(int sensorHwId) {
        for (int i = 0; i < NUM_SENSORS; i++) {
            if ((sensorArray[i] != null) && (sensorArray[i].getType() == sensorHwId)) {
                return sensorArray[i].getVendor();
            }
        }
        return "";
    }

    public String getSensorType(int sensorHwId) {
        for (int i = 0; i < NUM_SENSORS; i++) {
            if ((sensorArray[i] != null) && (sensorArray[i].getType() == sensorHwId)) {
                return sensorArray[i].getName();
            }
        }
        return "";
    }

    /**
     * Returns 0 both when the sensor is absent and when no accuracy has been reported yet, since
     * the array starts at zero.
     */
    public int getSensorAccuracy(int sensorHwId) {
        for (int i = 0; i < NUM_SENSORS; i++) {
            if ((sensorArray[i] != null) && (sensorArray[i].getType() == sensorHwId)) {
                return sensorAccuracyArray[i];
            }
        }
        return 0;
    }

    /**
     * Returns the live stored array, which holds zeros until the first event arrives, or null when
     * no slot has that type; reading it keeps the sensor registered.
     */
    public float[] getSensorValues(int sensorHwId) {
        for (int i = 0; i < NUM_SENSORS; i++) {
            if ((sensorArray[i] != null) && (sensorArray[i].getType() == sensorHwId)) {
                sensorTick(i);
                return sensorValuesArray[i];
            }
        }
        return null;
    }

    /**
     * Converts the display rotation constant (0 to 3 quarter turns) to radians, for example 3
     * gives 3π/2 ≈ 4.712; on newer platforms a context without a display throws, and the rotation
     * then falls back to 0.
     */
    public float getDeviceRotation(Context context) {
        int rotation;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                rotation = context.getDisplay().getRotation();
            } catch (Exception e) {
                rotation = 0;
            }
        } else {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            rotation = windowManager.getDefaultDisplay().getRotation();
        }

        return (float) ((rotation * Math.PI) / 2);
    }

    /**
     * Shared result of calculatePointings: [0] azimuth, [1] elevation and [2] roll after the
     * camera remap, [3] azimuth before the remap; each call overwrites it.
     */
    float[] deviceOrientation = new float[4];

    /**
     * Builds 4x4 matrices from the latest smoothed readings; reading both sensors here also ticks
     * them, so repeated pointing calls keep them registered.
     */
    private void calculatePointings() {
        // If needed, rotate reference frame.
        float[] deviceRotationMatrix = new float[16];
        float[] orientationReferenceFrame = new float[16];

        // A device without magnetometer or accelerometer gets null values: the matrix then stays
        // zero and every angle reads 0
        float[] gravity = getSensorValues(Sensor.TYPE_ACCELEROMETER);
        float[] geomagnetic = getSensorValues(Sensor.TYPE_MAGNETIC_FIELD);
        if ((gravity != null) && (geomagnetic != null))
            SensorManager.getRotationMatrix(orientationReferenceFrame, deviceRotationMatrix, gravity, geomagnetic);
        // Compute azimuth, elevation and roll of the current device rotation matrix
        SensorManager.getOrientation(orientationReferenceFrame, deviceOrientation);

        // This one is for azimuth, a global coordinate system around the earth itself
        float trueAzimuth = deviceOrientation[0];

        // For front or back camera we have to remap the real axis of the camera pointing to elevation
        SensorManager.remapCoordinateSystem(orientationReferenceFrame, SensorManager.AXIS_X, SensorManager.AXIS_Z, orientationReferenceFrame);
        // After the X/Z remap the pitch angle measures how far the camera axis points above or
        // below the horizon.
        SensorManager.getOrientation(orientationReferenceFrame, deviceOrientation);
        // The pitch sign is flipped so the elevation has the opposite sign to what getOrientation
        // reports.
        deviceOrientation[1] = -deviceOrientation[1];
        // Put pointing [azimuth] into deviceOrientation array
        deviceOrientation[3] = trueAzimuth;
    }

    /**
     * Each pointing getter recomputes everything, so values in radians from separate calls may
     * come from different sensor readings.
     */
    public float getCameraAzimuth() {
        calculatePointings();
        return deviceOrientation[0];
    }

    public float getCameraElevation() {
        calculatePointings();
        return deviceOrientation[1];
    }

    public float getCameraRoll() {
        calculatePointings();
        return deviceOrientation[2];
    }

    public float getDeviceBearing() {
        calculatePointings();
        return deviceOrientation[3];
    }

    /**
     * Unlike the sensor timer, this one stops reposting once the countdown reaches zero;
     * registerBattery posts it again on the next registration.
     */
    private final Handler batteryTimerHandler = new Handler(Looper.getMainLooper());
    private final Runnable batteryTimerRunnable = new Runnable() {
        @Override
        public void run() {
            if (batteryTimeout == 0) {
                unRegisterBattery();
            } else {
                if (batteryManager != null) {
                    // Updated every INTERVAL
                    batteryCurrent = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE) / 1000f;
                    batteryPercentage = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                }
                batteryTimeout = batteryTimeout - 1;
                // Re-run every INTERVAL
                batteryTimerHandler.postDelayed(this, INTERVAL);
            }
        }
    };

    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so the current values arrive as soon as the
     * receiver is registered and then on each change.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Fixed values
            // Careful to use up to date method calls... Please check Android APIs
            //noinspection deprecation
            batteryIsCharging = (intent.getExtras().getInt(BatteryManager.EXTRA_PLUGGED));
            //noinspection deprecation
            batteryTechnology = intent.getExtras().getString(BatteryManager.EXTRA_TECHNOLOGY);

            // Temperature comes in tenths of a degree Celsius, so 285 becomes 28.5; voltage comes
            // in millivolts, so 4200 becomes 4.2 volts.
            batteryTemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;
            batteryVoltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) / 1000f;
        }
    };

    /**
     * Written by the battery timer and receiver on the main thread and read back by the getters
     * below.
     */
    private float batteryCurrent, batteryPercentage, batteryTemperature, batteryVoltage;
    /**
     * Holds the plugged-in power source code, where 0 means running on battery.
     */
    private int batteryIsCharging;
    private String batteryTechnology = "";
    private int batteryTimeout = 0;
    private boolean batteryIsRegistered = false;

    /**
     * Same lazy-start and countdown pattern as sensorTick, shared by every battery getter.
     */
    private void batteryTick() {
        if (!batteryIsRegistered)
            registerBattery();
        batteryTimeout = TIMEOUT_RELOAD;
    }

    /**
     * Does nothing when no battery service was found, so the timer never runs and the values stay
     * at their defaults.
     */
    private void registerBattery() {
        if (!batteryIsRegistered && deviceHasBattery) {
            // Register filter first, if not error
            context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            // Start listening and updates
            batteryIsRegistered = true;
            batteryTimerHandler.postDelayed(batteryTimerRunnable, INTERVAL);
        }
    }

    private void unRegisterBattery() {
        if (batteryIsRegistered) {
            context.unregisterReceiver(batteryReceiver);
            batteryIsRegistered = false;
        }
    }

    /**
     * Even this presence check ticks, so it starts the receiver and timer.
     */
    public boolean getBatteryIsPresent() {
        batteryTick();
        return deviceHasBattery;
    }

    /**
     * Reports being plugged into any source, as derived from EXTRA_PLUGGED, not the charging
     * status.
     */
    public boolean getBatteryIsCharging() {
        batteryTick();
        return (batteryIsCharging != 0);
    }

    public float getBatteryVoltage() {
        batteryTick();
        return batteryVoltage;
    }

    public float getBatteryTemperature() {
        batteryTick();
        return batteryTemperature;
    }

    public String getBatteryTechnology() {
        batteryTick();
        return batteryTechnology;
    }

    /**
     * The cast truncates the milliampere value toward zero.
     */
    public int getBatteryCurrent() {
        batteryTick();
        return (int) batteryCurrent;
    }

    /**
     * The capacity percentage is stored as a float and truncated back to an int here.
     */
    public int getBatteryPercentage() {
        batteryTick();
        return (int) batteryPercentage;
    }
}
