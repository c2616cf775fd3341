// Device stand-in for Robolectric, the app's host (used by the tests and the start): the
// application HamGPS on a phone whose GPS receiver, sensors, battery and back camera are
// Robolectric's shadows, fed by Devices. Not the app's code.
package calrerio.HamGPS;

import android.hardware.Sensor;

/**
 * HamGPS with its devices present before it starts, as on a phone: DeviceSensors looks its
 * sensors up once, in HamGPS.onCreate.
 */
public class DeviceHost extends HamGPS {

    @Override
    public void onCreate() {
        Devices.install(this, absentSensors());
        super.onCreate();
    }

    /** The sensor types that this phone lacks. */
    protected int[] absentSensors() {
        return new int[0];
    }

    /** A phone with no pressure, temperature or humidity sensor, as many are. */
    public static class WithoutWeatherSensors extends DeviceHost {
        @Override
        protected int[] absentSensors() {
            return new int[]{Sensor.TYPE_PRESSURE, Sensor.TYPE_AMBIENT_TEMPERATURE, Sensor.TYPE_RELATIVE_HUMIDITY};
        }
    }
}
