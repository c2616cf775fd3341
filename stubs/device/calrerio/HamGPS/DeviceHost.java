// Device stand-in for Robolectric, the app's host (used by the tests and the start): the
// application HamGPS on a phone whose GPS receiver, sensors, battery and back camera are
// Robolectric's shadows, fed by Devices. Not the app's code.
package calrerio.HamGPS;

/**
 * HamGPS with its devices present before it starts, as on a phone: DeviceSensors looks its
 * sensors up once, in HamGPS.onCreate.
 */
public class DeviceHost extends HamGPS {

    @Override
    public void onCreate() {
        Devices.install(this);
        super.onCreate();
    }
}
