package calrerio.HamGPS;

import android.location.Location;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

/**
 * Sun and Moon position for a location at the current time. Angles are in degrees throughout;
 * azimuth and elevation become radians only when stored in the float results.
 */
public class Astronomer {

    /**
     * Shared state between steps: common calculations, then Sun, then Moon. Each step reads fields
     * written by the one before.
     */
    private double T, siderealTime, eclipticLongitude, eclipticLatitude, parallax;
    private double eclipticObliquity;
    private double rightAscension, declination;
    private double azimuth, elevation;
    @SuppressWarnings("FieldCanBeLocal")
    private double sunRA;

    private float sunAzimuth = 0f;
    private float sunElevation = 0f;
    private float moonAzimuth = 0f;
    private float moonElevation = 0f;
    private float moonPhase = 0f;

    /**
     * JD counts days from the Unix epoch plus 2440587.5, so time 0 gives JD 2440587.5. JD
     * 2451545.0 gives T = 36525 / 36525 = 1.0.
     */
    private void commonAstroCalcs(@NonNull Location loc) {

        // Julian Date
        double JD = (System.currentTimeMillis() / 86400000.0) + 2440587.5;

        // Julian centuries since 1900 Jan 0
        T = (JD - 2415020.0) / 36525.0;

        // Local sidereal time
        double t0 = 18.697374558 + 24.06570982441908 * (JD - 2451545);
        // t0 is in hours; 15 degrees per hour turns it into an angle, then the longitude is added.
        siderealTime = t0 * 15.0 + loc.getLongitude();
        siderealTime = DMath.rev(siderealTime);

        // Earth axis inclination based on Ecliptic and Moon's orbital plane inclination
        eclipticObliquity = 23.452294 - 0.0130125 * T - 1.64e-6 * (T * T) + 5.03e-7 * (T * T * T);
        // Uses the same node argument as w1 in getMoonPosition, 259.18 - 1934.142 T.
        eclipticObliquity += DMath.cos(259.18 - 1934.142 * T) * 0.00256;

    }

    /**
     * Needs ecliptic coordinates, obliquity, siderealTime and parallax already set. It replaces
     * rightAscension and declination with topocentric values.
     */
    private void eclipticToRaDec(@NonNull Location loc) {

        // Convert celestial body Ecliptic Longitude and Latitude to Right Ascension and Declination.

        double alt = loc.hasAltitude() ? loc.getAltitude() : 0.0; // m

        // Ecliptic to RA / Dec conversion
        rightAscension = DMath.rev(DMath.arcTan2(DMath.sin(eclipticLongitude) * DMath.cos(eclipticObliquity) - (DMath.tan(eclipticLatitude) * DMath.sin(eclipticObliquity)), DMath.cos(eclipticLongitude)));
        declination = DMath.arcSin(DMath.sin(eclipticLatitude) * DMath.cos(eclipticObliquity) + (DMath.cos(eclipticLatitude) * DMath.sin(eclipticObliquity) * DMath.sin(eclipticLongitude)));

        // Observer position relative to the Earth's center
        double tau = 0.99664719;                                                          // Earth polar / equatorial radius ratio
        double lat = DMath.arcTan(tau * DMath.tan(loc.getLatitude()));                   // Reduced latitude
        // Altitude is divided by the 6378140 m equatorial radius, so 1000 m adds about 0.000157.
        double rsl = tau * DMath.sin(lat) + (alt / 6378140.0) * DMath.sin(loc.getLatitude());  // Distance from equatorial plane / Equatorial radius
        double rcl = DMath.cos(lat) + (alt / 6378140.0) * DMath.cos(loc.getLatitude());        // Distance from rotation axis / Equatorial radius

        // Geocentric to topocentric Right Ascension / Declination (parallax correction)
        double t = siderealTime - rightAscension;

        // Must be computed from the geocentric declination, before the next line overwrites it.
        double az = DMath.arcTan2(-rcl * DMath.sin(parallax) * DMath.sin(t), DMath.cos(declination) - rcl * DMath.sin(parallax) * DMath.cos(t));
        declination = DMath.arcTan2((DMath.sin(declination) - rsl * DMath.sin(parallax)) * DMath.cos(az), DMath.cos(declination) - rcl * DMath.sin(parallax) * DMath.cos(t));

        // Parallax shift in Right Ascension
        rightAscension = rightAscension + az;

    }

    private void RaDecToAzEl(@NonNull Location loc) {

        // Right Ascension / Declination to Azimuth / Elevation

        // Hour angle
        double t = siderealTime - rightAscension;

        // Celestial body hour angle to observer Azimuth / Elevation
        double A = DMath.arcTan2(DMath.sin(t),(DMath.cos(t) * DMath.sin(loc.getLatitude()) - (DMath.tan(declination) * DMath.cos(loc.getLatitude()))));
        elevation = DMath.arcSin((DMath.sin(loc.getLatitude()) * DMath.sin(declination)) + (DMath.cos(loc.getLatitude()) * DMath.cos(declination) * DMath.cos(t)));
        // The formula measures azimuth from the south; adding 180 counts it from the north.
        azimuth = DMath.rev(A + 180);

    }

    private void getSunPosition(Location loc) {

        // Solar equation of center
        double M;
        M = 358.47583 + (35999.04975 * T) - (0.000150 * T * T) - (0.0000033 * T * T * T);
        double ecc = 0.01675104 - (0.00004180 * T) - (0.000000126 * T * T);    // Eccentricity of Earth orbit
        double c = (1.919460 - (0.004789 * T) - (0.000014 * T * T)) * DMath.sin(M) + (0.020094 - T * 0.000100) * DMath.sin(2 * M) + 0.000293 * DMath.sin(3 * M);
        double v = M + c;
        double R = 1.0000002 * (1.0 - ecc * ecc) / (1.0 + ecc * DMath.cos(v));
        double k = 0.00244278;                          // Sun parallax constant
        // k is 8.794 arcseconds in degrees (8.794 / 3600 = 0.0024428), scaled by the distance R.
        parallax = DMath.arcSin(DMath.sin(k) / R);
        // Reset every run because the Moon step leaves its own latitude in this field.
        eclipticLatitude = 0.0;

        // True position
        double L0 = 279.69668 + (36000.76892 * T) + (0.0003025 * T * T);    // Geometric Mean Longitude of Sun
        eclipticLongitude = L0 + c;
        eclipticLongitude = DMath.rev(eclipticLongitude);

        // Ecliptic to RA / Dec conversion (Sun) Get Right Ascension and Declination
        eclipticToRaDec(loc);
        // Saved before the Moon step overwrites rightAscension; the moon phase needs it.
        sunRA = rightAscension;

        // Get Azimuth and Elevation
        RaDecToAzEl(loc);
        sunAzimuth = (float) Math.toRadians(azimuth);
        sunElevation = (float) Math.toRadians(elevation);

    }

    /**
     * Requires commonAstroCalcs and getSunPosition to run first, since the phase uses sunRA.
     */
    private void getMoonPosition(Location loc) {

        // Compute Moon Position
        // 'Low precision method'

        double L1 = 270.434164 + (481267.8831 * T) - (0.001133 * T * T) + (T * 0.0000019 * T * T) + (0.000233 * DMath.sin(51.2 + 20.2 * T));  // Position Moon (mean longitude)
        double w1 = 259.183275 - (1934.142 * T) + (0.002078 * T * T) + (0.0000022 * T * T * T);             // Position Moon's node (mean longitude)
        double F = 11.250889 + (483202.0251 * T) - (0.003211 * T * T) - (0.0000003 * T * T * T);            // Moon's argument of latitude
        // Same Sun mean anomaly as in getSunPosition, plus the 51.2 + 20.2 T perturbation.
        double M = 358.47583 + (35999.04975 * T) - (0.00015 * T * T) - (0.0000033 * T * T * T) - (0.001778 * DMath.sin(51.2 + 20.2 * T));
        double M1 = 296.104608 + (477198.8491 * T) + (0.009192 * T * T) + (0.0000144 * T * T * T) + (0.000817 * DMath.sin(51.2 + 20.2 * T));
        double S = 350.737486 + (445267.1142 * T) - (0.001436 * T * T) + (0.0000019 * T * T * T) + (0.002011 * DMath.sin(51.2 + 20.2 * T));
        double E = (132.87 * T) + 346.56 - (0.0091731 * T * T);
        L1 += (0.003964 * DMath.sin(E));
        M1 += (0.003964 * DMath.sin(E));
        S += (0.003964 * DMath.sin(E));
        F += (0.003964 * DMath.sin(E));
        L1 += (0.001964 * DMath.sin(w1));
        M1 += (0.002541 * DMath.sin(w1));
        S += (0.001964 * DMath.sin(w1));
        F -= (0.024691 * DMath.sin(w1));
        F -= (0.004328 * DMath.sin(275.05 - (2.3 * T) + w1));

        // Ecliptic longitude
        eclipticLongitude = L1 + 6.288750 * DMath.sin(M1) + 1.274018 * DMath.sin((2.0 * S) - M1) + 0.658309 * DMath.sin(2.0 * S)        // Order 1 terms
                + 0.213616 * DMath.sin(2.0 * M1) - 0.185596 * DMath.sin(M) * (1.0 - 0.002495 * T - 0.00000752 * T * T)                 // Order 2 terms
                - 0.114336 * DMath.sin(2.0 * F);                                                                                       // Order 3 terms

        // Ecliptic latitude
        eclipticLatitude = (5.128189 * DMath.sin(F)) + (0.280606 * DMath.sin(M1 + F)) + (0.277693 * DMath.sin(M1 - F)) + (0.173238 * DMath.sin((2 * S) - F));
        eclipticLatitude = eclipticLatitude * (1 - 0.0004664 * DMath.cos(w1) - 0.0000754 * DMath.cos(275.05 - (2.3 * T) + w1));

        // Horizontal parallax
        parallax = 0.950724 + (0.051818 * DMath.cos(M1));

        // Get Right Ascension and Declination
        eclipticToRaDec(loc);
        double moonRA = rightAscension;

        // Get Azimuth and Elevation
        RaDecToAzEl(loc);
        moonAzimuth = (float) Math.toRadians(azimuth);
        moonElevation = (float) Math.toRadians(elevation);

        // Get Moon Phase
        moonPhase = (float) DMath.rev(moonRA - sunRA);

    }

    /**
     * Order matters: common values, then Sun, then Moon. A null location leaves the previous
     * results unchanged.
     */
    public void doAstroCalcs(Location loc) {

        if (loc != null) {
            commonAstroCalcs(loc);
            getSunPosition(loc);
            getMoonPosition(loc);
        }

    }

    @CheckResult
    public boolean hasData() {
        // Fields start at 0 and only doAstroCalcs sets them, so zero azimuths are read as nothing
        // computed yet.
        return sunAzimuth != 0f && moonAzimuth != 0f;
    }

    float getSunAzimuth() {
        return sunAzimuth;
    }

    float getSunElevation() {
        return sunElevation;
    }

    float getMoonAzimuth() {
        return moonAzimuth;
    }

    float getMoonElevation() {
        return moonElevation;
    }

    @CheckResult
    float getMoonPhase() {
        return moonPhase;
    }

}
