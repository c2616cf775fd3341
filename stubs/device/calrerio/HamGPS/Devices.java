// Device stand-in for Robolectric, the app's host (used by the tests and the start): feeds
// Robolectric's shadows of the GPS receiver, the sensors, the battery and the back camera with
// the values that the caller chooses. The devices are not rebuilt; the app's code reads them
// through the Android APIs as on a phone. Not the app's code.
package calrerio.HamGPS;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Size;
import android.util.SizeF;

import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

public final class Devices {

    /** A phone lying flat, its top to magnetic north: gravity and a northern field, in device axes. */
    public static final float[] FLAT_NORTH_ACCELERATION = {0f, 0f, 9.8f};
    public static final float[] FLAT_NORTH_MAGNETIC_FIELD = {0f, 20f, -40f};
    /** The same phone held upright, its back camera to magnetic north at the horizon. */
    public static final float[] UPRIGHT_NORTH_ACCELERATION = {0f, 9.8f, 0f};
    public static final float[] UPRIGHT_NORTH_MAGNETIC_FIELD = {0f, -40f, -20f};

    private static final int GPS_PERIOD = 1000;     // a fix a second, as a receiver gives
    private static final int SENSOR_PERIOD = 50;    // ms between sensor events

    private static Application app;
    private static Location fix;
    private static GnssStatus satellites;
    private static final Map<Integer, float[]> sensorValues = new HashMap<>();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private Devices() {
    }

    /**
     * Puts the devices on the phone: the permissions granted, the GPS provider enabled and
     * silent until gps() is called, the six sensors but the absent ones sending events, a battery
     * and a back camera.
     */
    static void install(Application application, int... absentSensors) {
        app = application;
        fix = null;
        satellites = null;
        handler.removeCallbacksAndMessages(null);
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        sensorValues.clear();
        absent = absentSensors;
        addSensor(Sensor.TYPE_ACCELEROMETER, "Accelerometer", FLAT_NORTH_ACCELERATION);
        addSensor(Sensor.TYPE_MAGNETIC_FIELD, "Magnetometer", FLAT_NORTH_MAGNETIC_FIELD);
        addSensor(Sensor.TYPE_LIGHT, "Light sensor", new float[]{321.5f});
        addSensor(Sensor.TYPE_PRESSURE, "Barometer", new float[]{1013.2f});
        addSensor(Sensor.TYPE_AMBIENT_TEMPERATURE, "Thermometer", new float[]{21.5f});
        addSensor(Sensor.TYPE_RELATIVE_HUMIDITY, "Hygrometer", new float[]{45f});
        handler.post(sensorEmitter);

        battery(true, 4012, 285, -350000, 76);
        addBackCamera();
    }

    private static int[] absent;

    private static void addSensor(int type, String name, float[] values) {
        for (int absentType : absent) {
            if (absentType == type) {
                return;
            }
        }
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sensor).setName(name);
        ReflectionHelpers.setField(sensor, "mVendor", "HamGPS device stand-in");
        shadowOf(sensorManager()).addSensor(sensor);
        sensorValues.put(type, values);
    }

    private static SensorManager sensorManager() {
        return (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    }

    /** Sends each listening sensor's current values, with high accuracy, every SENSOR_PERIOD. */
    private static final Runnable sensorEmitter = new Runnable() {
        @Override
        public void run() {
            SensorManager manager = sensorManager();
            for (Map.Entry<Integer, float[]> entry : sensorValues.entrySet()) {
                Sensor sensor = manager.getDefaultSensor(entry.getKey());
                for (SensorEventListener listener : shadowOf(manager).getListeners()) {
                    if (shadowOf(manager).hasListener(listener, sensor)) {
                        listener.onAccuracyChanged(sensor, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
                    }
                }
                shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                        .setSensor(sensor)
                        .setValues(entry.getValue().clone())
                        .setTimestamp(SystemClock.elapsedRealtimeNanos())
                        .build(), sensor);
            }
            handler.postDelayed(this, SENSOR_PERIOD);
        }
    };

    /** Sets the values that a sensor of this type sends from now on. */
    public static void sensor(int type, float... values) {
        sensorValues.put(type, values);
    }

    /**
     * Sets the phone's orientation from its gravity and magnetic field, in device axes
     * (FLAT_NORTH_* or UPRIGHT_NORTH_*, say).
     */
    public static void orientation(float[] acceleration, float[] magneticField) {
        sensor(Sensor.TYPE_ACCELEROMETER, acceleration);
        sensor(Sensor.TYPE_MAGNETIC_FIELD, magneticField);
    }

    /** A sticky ACTION_BATTERY_CHANGED and the BatteryManager properties. */
    public static void battery(boolean plugged, int millivolts, int tenthsOfCelsius, int microamps, int percent) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged ? BatteryManager.BATTERY_PLUGGED_USB : 0)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion")
                .putExtra(BatteryManager.EXTRA_VOLTAGE, millivolts)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, tenthsOfCelsius)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent)
                .putExtra(BatteryManager.EXTRA_SCALE, 100);
        app.sendStickyBroadcast(intent);
        BatteryManager manager = (BatteryManager) app.getSystemService(Context.BATTERY_SERVICE);
        shadowOf(manager).setIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE, microamps);
        shadowOf(manager).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, percent);
    }

    /**
     * The receiver gets a fix here and sends it, and the satellites in view, once a second from
     * now on: 650 m up, moving at 1.5 m/s to 45°, with 4 m of accuracy.
     */
    public static void gps(double latitude, double longitude) {
        fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAltitude(650);
        fix.setSpeed(1.5f);
        fix.setBearing(45f);
        fix.setAccuracy(4f);
        satellites = satellitesInView();
        handler.removeCallbacks(gpsEmitter);
        handler.post(gpsEmitter);
    }

    private static final Runnable gpsEmitter = new Runnable() {
        @Override
        public void run() {
            LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            Location location = new Location(fix);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).simulateLocation(location);
            shadowOf(manager).sendGnssStatus(satellites);
            handler.postDelayed(this, GPS_PERIOD);
        }
    };

    /** GPS, GLONASS, Galileo and BeiDou satellites and an EGNOS one, some used in the fix. */
    private static GnssStatus satellitesInView() {
        return new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 5, 42f, 61f, 45f, true, true, true, true, 1575420000f, false, 0f)
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 13, 35f, 22f, 300f, true, true, true, true, 1575420000f, false, 0f)
                .addSatellite(GnssStatus.CONSTELLATION_GLONASS, 7, 30f, 40f, 120f, true, true, true, true, 1602000000f, false, 0f)
                .addSatellite(GnssStatus.CONSTELLATION_GALILEO, 11, 38f, 55f, 200f, true, true, false, true, 1575420000f, false, 0f)
                .addSatellite(GnssStatus.CONSTELLATION_BEIDOU, 21, 27f, 15f, 250f, true, true, false, false, 0f, false, 0f)
                .addSatellite(GnssStatus.CONSTELLATION_SBAS, 123, 33f, 30f, 170f, true, true, false, true, 1575420000f, false, 0f)
                .build();
    }

    /**
     * A back camera as CameraX and CameraFragment read it: 6.4 x 4.8 mm sensor behind a 4 mm
     * lens, one 320x240 output size.
     */
    private static void addBackCamera() {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(320, 240)).build());
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadow.set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, new SizeF(6.4f, 4.8f));
        shadow.set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, new float[]{4.0f});
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", characteristics);
    }
}
