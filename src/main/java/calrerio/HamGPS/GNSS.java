/*
 * Supplies GPS location, satellite status and magnetic declination, switching the GPS provider on
 * only while callers keep reading. Every getter calls gnssTick, which enables location updates and
 * the status callback when they are off and reloads a five-tick countdown. A one-second
 * main-looper timer hands the latest location, possibly null, to Astronomer on each tick and, when
 * the countdown reaches zero, removes the updates and stops reposting. Location callbacks store
 * the fix with its arrival time and recompute the declination at most once an hour. The colour and
 * name helpers map constellation and SBAS identifiers for display.
 */
package calrerio.HamGPS;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.GeomagneticField;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

public class GNSS extends GnssStatus.Callback implements LocationListener {

    private final Context context;
    private final Astronomer astronomer;

    private final int GNSS_INTERVAL = 1000;
    /**
     * Timer ticks a read keeps GPS running; the timer counts 5 down to 0 and disables on the tick
     * that finds 0, about six seconds after the last read.
     */
    private final int GNSS_TIMEOUT_RELOAD = 5;

    private int GNSS_TIMEOUT = 0;
    /**
     * True while location updates and the status callback are requested.
     */
    private boolean gnssStatus = false;
    private LocationManager locationManager;
    private Location location = null;
    private GnssStatus satellites;

    /**
     * Wall-clock time when the last fix arrived, used by hasValidLocation.
     */
    private long locationTimestamp;

    private float magneticDeclination = 0.0f;
    /**
     * Starts at 0, so the first fix always computes a declination.
     */
    private long magneticDeclinationTimestamp;

    public GNSS(Context context, Astronomer astronomer) {
        this.context = context;
        this.astronomer = astronomer;
    }

    /**
     * Reloads the countdown even when enabling fails; in that case no timer runs and the next
     * getter simply tries again.
     */
    private void gnssTick() {
        if (!gnssStatus)
            enableGPS();
        GNSS_TIMEOUT = GNSS_TIMEOUT_RELOAD;
    }

    /**
     * Both requests deliver callbacks on the calling thread's looper, so this must run on a looper
     * thread such as the main thread that calls the getters. Without fine-location permission
     * nothing is requested and the status stays false.
     */
    @SuppressLint("MissingPermission")
    private void enableGPS() {
        if (locationManager == null)
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null)
            gnssStatus = false;
        else if (checkGnssPermission()) {
            if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                // With GPS switched off in settings the status is false and nothing is requested,
                // as no timer would run to remove the updates.
                gnssStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (gnssStatus) {
                    // Requests a fix every GNSS_INTERVAL ms with no minimum distance.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, GNSS_INTERVAL, 0, this);
                    locationManager.registerGnssStatusCallback(this, null);
                }
            } else
                gnssStatus = false;
        }
        if (gnssStatus) {
            GNSS_TIMEOUT = GNSS_TIMEOUT_RELOAD;
            // The timer is started only once updates are actually requested, so a failed enable
            // leaves no timer to stop.
            gnssTimerHandler.postDelayed(gnssTimerRunnable, GNSS_INTERVAL);
        }
    }

    /**
     * Clears the status only after removing updates, so the next gnssTick re-enables everything.
     */
    @SuppressLint("MissingPermission")
    private void disableGNSS() {
        if (locationManager != null && checkGnssPermission()) {
            locationManager.removeUpdates(this);
            locationManager.unregisterGnssStatusCallback(this);
            gnssStatus = false;
        }
    }

    private final Handler gnssTimerHandler = new Handler(Looper.getMainLooper());
    private final Runnable gnssTimerRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs every second while GPS is on, even before any fix, so Astronomer must accept a
            // null location.
            if (astronomer != null)
                astronomer.doAstroCalcs(location);

            if (GNSS_TIMEOUT == 0)
                disableGNSS();
            else {
                GNSS_TIMEOUT -= 1;
                gnssTimerHandler.postDelayed(this, GNSS_INTERVAL);
            }
        }
    };

    /**
     * Only fine location is checked, since the GPS provider needs it.
     */
    private boolean checkGnssPermission() {
        int fineLocationPermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        return (fineLocationPermission == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Provider and GNSS engine events are required by the listener and callback types but trigger
     * nothing here.
     */
    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onFirstFix(int ttffMillis) {
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onStopped() {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        this.location = location;
        // The timestamp records when the fix reached the app, not the time stored in the fix
        // itself.
        locationTimestamp = System.currentTimeMillis();
        computeMagneticDeclination();
    }

    @Override
    public void onSatelliteStatusChanged(@NonNull GnssStatus status) {
        satellites = status;
    }

    private void computeMagneticDeclination() {
        // If too old  recalculate.
        GeomagneticField geomagneticField;
        // 1000 * 60 * 60 ms is one hour, so nearby fixes within the hour reuse the stored
        // declination.
        if (System.currentTimeMillis() - magneticDeclinationTimestamp > 1000 * 60 * 60) {
            // Compute EARTH Magnetic Declination
            if (location.hasAltitude())
                geomagneticField = new GeomagneticField((float) location.getLatitude(), (float) location.getLongitude(), (float) location.getAltitude(), System.currentTimeMillis());
            else
                geomagneticField = new GeomagneticField((float) location.getLatitude(), (float) location.getLongitude(), 0.0f, System.currentTimeMillis());

            // The model gives degrees, positive east; it is stored in radians, so 2.5 degrees
            // becomes about 0.0436.
            magneticDeclination = (float) Math.toRadians(geomagneticField.getDeclination());
            magneticDeclinationTimestamp = System.currentTimeMillis();
            // A toast is shown each time the declination is recalculated, at most hourly.
            Utils.showToast(context, "Magnetic declination: " + Utils.deg2dm(geomagneticField.getDeclination(), 0, "+-", true));
        }
    }

    // GETs
    boolean getGnssStatus() {
        // Ticking first means the very first call on a device with GPS enabled already returns
        // true.
        gnssTick();
        return gnssStatus;
    }

    Location getLocation() {
        gnssTick();
        return location;
    }

    GnssStatus getGpsSatellites() {
        gnssTick();
        return satellites;
    }

    float getMagneticDeclination() {
        gnssTick();
        return magneticDeclination;
    }

    /**
     * A fix counts as valid for 10 seconds after arrival; a fix 12 seconds old gives false here
     * although getLocation still returns it.
     */
    boolean hasValidLocation() {
        gnssTick();
        if (location == null)
            return false;
        else
            return (System.currentTimeMillis() - locationTimestamp < 10 * 1000);
    }

    /**
     * The satellite status is never cleared when GPS is disabled, so this stays true after the
     * first report.
     */
    boolean hasSatelliteData() {
        gnssTick();
        return (satellites != null);
    }

    /**
     * Any constellation not listed, including unknown ones, is drawn grey.
     */
    public int getConstellationColor(int constellation) {
        switch (constellation) {
            case GnssStatus.CONSTELLATION_GPS:
                return Color.rgb(65, 105, 225);
            case GnssStatus.CONSTELLATION_SBAS:
                return Color.rgb(255, 215, 000);
            case GnssStatus.CONSTELLATION_GLONASS:
                return Color.rgb(60, 179, 113);
            case GnssStatus.CONSTELLATION_QZSS:
                return Color.rgb(255, 165, 000);
            case GnssStatus.CONSTELLATION_BEIDOU:
                return Color.rgb(220, 20, 60);
            case GnssStatus.CONSTELLATION_GALILEO:
                return Color.rgb(138, 43, 226);
            case GnssStatus.CONSTELLATION_IRNSS:
                return Color.rgb(255, 127, 80);
            default:
                return Color.GRAY;
        }
    }
    /**
     * Unlisted constellation codes are named "Unknown".
     */
    public String getSatelliteConstellation(int constellation) {
        switch (constellation) {
            case GnssStatus.CONSTELLATION_GPS:
                return "GPS";
            case GnssStatus.CONSTELLATION_QZSS:
                return "QZSS";
            case GnssStatus.CONSTELLATION_GLONASS:
                return "GLONASS";
            case GnssStatus.CONSTELLATION_IRNSS:
                return "IRNSS";
            case GnssStatus.CONSTELLATION_BEIDOU:
                return "BeiDou";
            case GnssStatus.CONSTELLATION_GALILEO:
                return "Galileo";
            case GnssStatus.CONSTELLATION_SBAS:
                return "SBAS";
            default:
                return "Unknown";
        }
    }
    /**
     * Maps an SBAS satellite number to its augmentation system name; numbers not listed fall back
     * to the generic "SBAS".
     */
    public String decodeSBAS(int code) {
        switch (code) {
            case 120: // GNSS_SV_ID_EGNOS_IIIW_PRN120
            case 121:
            case 123: // GNSS_SV_ID_EGNOS_PRN123
            case 124:
            case 126:
            case 136: // GNSS_SV_ID_EGNOS_PRN136
                return "EGNOS";
            case 122: // GNSS_SV_ID_SOUTH_PAN_PRN122
                return "SouthPAN";
            case 125: // GNSS_SV_ID_SDCM_PRN125
            case 140: // GNSS_SV_ID_SDCM_PRN140
            case 141: // GNSS_SV_ID_SDCM_PRN141
                return "SDCM";
            case 127: // GNSS_SV_ID_GAGAN_GSAT_5C_PRN127
            case 128: // GNSS_SV_ID_GAGAN_GSAT_5A_PRN128
            case 132: // GNSS_SV_ID_GAGAN_PRN132
                return "GAGAN";
            case 129: // GNSS_SV_ID_MTSAT_MSAS_PRN129
            case 137: // GNSS_SV_ID_MTSAT_MSAS_PRN137
                return "MSAS";
            case 130: // GNSS_SV_ID_BDSBAS_PRN130
            case 143: // GNSS_SV_ID_BDSBAS_PRN143
            case 144: // GNSS_SV_ID_BDSBAS_PRN144
                return "BDSBAS";
            case 131: // GNSS_SV_ID_WAAS_PRN131
            case 133: // GNSS_SV_ID_WAAS_PRN133
            case 135: // GNSS_SV_ID_WAAS_PRN135
            case 138: // GNSS_SV_ID_WAAS_PRN138
                return "WAAS";
            case 134: // GNSS_SV_ID_KASS_PRN134
                return "KASS";
            case 147: // GNSS_SV_ID_NSAS_PRN147
                return "NSAS";
            case 148: // GNSS_SV_ID_ASAL_EGNOS_R4_PRN148
                return "ASAL";
            default:
                return "SBAS";
        }
    }
}
