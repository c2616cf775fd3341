/*
 * Application subclass that builds one shared instance of each core component at start-up and
 * hands them out through getters, so every screen shares the same GNSS, sensor and preference
 * state.
 */
package calrerio.HamGPS;

import android.app.Application;

public class HamGPS extends Application {

    private Astronomer astronomer;
    private GNSS gnss;
    private Prefs prefs;
    private DeviceSensors sensors;

    // Initializes the shared components
    @Override
    public void onCreate() {
        super.onCreate();

        // Order matters: GNSS receives the astronomer, and DeviceSensors reads Prefs through
        // getPrefs in its constructor, so prefs must exist first.
        astronomer = new Astronomer();
        gnss = new GNSS(this, astronomer);
        prefs = new Prefs(this);
        sensors = new DeviceSensors(this);
    }

    // GETs
    public Astronomer getAstronomer() {
        return astronomer;
    }
    public GNSS getGnss() {
        return gnss;
    }
    public Prefs getPrefs() { return prefs; }
    public DeviceSensors getSensors() {
        return sensors;
    }
}
