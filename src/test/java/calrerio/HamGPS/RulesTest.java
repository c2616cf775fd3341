/*
 * Checks the rules the screens rest on, using the shared test base: Maidenhead locator checks and
 * conversions, UTM conversion both ways, the compass fragment's angle parsing, the persisted
 * target list, resets of out-of-range preferences, locale-independent formatting, a binding
 * failure, and the first GPS fix. UTM results come from static fields that each conversion call
 * overwrites, so every assertion must follow its own call. The one test that changes the default
 * locale restores it in a finally block, so later tests keep the original.
 */
package calrerio.HamGPS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.hardware.GeomagneticField;
import android.widget.LinearLayout;

import calrerio.HamGPS.databinding.AppBarMainBinding;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The rules that the jobs rest on: locators, UTM, angle parsing, the target list, Utils, GNSS. */
public class RulesTest extends AppTestBase {

    @Test
    public void maidenheadAcceptsOnlyWellFormedLocators() {
        // Lengths 4, 6, 8 and 10 are accepted, and the corner cells AA00AA00AA and RR99XX99XX mark
        // each pair's full range.
        for (String good : new String[]{"IN80", "IN80DK", "IN80DK47", "IN80DK47SB", "AA00AA00AA", "RR99XX99XX"}) {
            assertTrue(good, Maidenhead.checkLocator(good));
        }
        // Each string breaks one rule: an odd length or more than ten characters, a field letter
        // past R, a digit where a letter belongs or the reverse, a later letter past X, or lower
        // case.
        for (String bad : new String[]{"", "IN8", "IN80D", "IN80DK47S", "IN80DK47SB1", "SN80", "IS80", "INA0",
                "IN8A", "IN80YK", "IN80DY", "IN80DKA7", "IN80DK4A", "IN80DK47YB", "IN80DK47SY", "in80"}) {
            assertFalse(bad, Maidenhead.checkLocator(bad));
        }
    }

    @Test
    public void maidenheadLocatesAPositionAndTheCentreOfACell() {
        assertEquals("IN80DK47SB", Maidenhead.calculateLocator(40.4461, -3.7103));
        assertEquals("AA00AA00AA", Maidenhead.calculateLocator(-90, -180));
        // Longitude is probed just below 180, while latitude is taken at exactly 90 and must still
        // give the last cell.
        assertEquals("RR99XX99XX", Maidenhead.calculateLocator(90, 179.99999));
        assertEquals("QF56OD", Maidenhead.calculateLocator(-33.8688, 151.2093).substring(0, 6));

        assertEquals(40.5, Maidenhead.getLatitude("IN80"), 1e-9);
        assertEquals(-3.0, Maidenhead.getLongitude("IN80"), 1e-9);
        // Subsquare K is step 10 of 24 in latitude and D is step 3 of 12 in longitude; the added
        // half step is the subsquare's centre.
        assertEquals(40 + 10.5 / 24, Maidenhead.getLatitude("IN80DK"), 1e-9);
        assertEquals(-4 + 3.5 / 12, Maidenhead.getLongitude("IN80DK"), 1e-9);
        // At eight characters, digits 4 (longitude) and 7 (latitude) are tenths of the subsquare,
        // so with the half step they add 4.5/120° and 7.5/240°.
        assertEquals(40 + 10.0 / 24 + 7.5 / 240, Maidenhead.getLatitude("IN80DK47"), 1e-9);
        assertEquals(-4 + 3.0 / 12 + 4.5 / 120, Maidenhead.getLongitude("IN80DK47"), 1e-9);
        // Every cell's centre must encode back to the same prefix, which fails if a centre falls
        // on a cell border.
        for (String cell : new String[]{"IN80", "IN80DK", "IN80DK47", "IN80DK47SB", "QF56OD", "AA00AA00AA"}) {
            String centre = Maidenhead.calculateLocator(Maidenhead.getLatitude(cell), Maidenhead.getLongitude(cell));
            assertEquals(cell, centre.substring(0, cell.length()));
        }
    }

    @Test
    public void utmConvertsBothWaysInBothHemispheresAndItsSpecialZones() {
        UTM.ll2utm(40.4461, -3.7103);
        assertEquals("30T 439765 4477514", UTM.UTMZone + " " + UTM.UTMEast + " " + UTM.UTMNorth);
        // Parsing accepts a lower-case band letter and writes the position back into UTMLat and
        // UTMLon.
        assertTrue(UTM.utmString2LonLat("30t 439765 4477514"));
        assertEquals(40.4461, UTM.UTMLat, 1e-4);
        assertEquals(-3.7103, UTM.UTMLon, 1e-4);

        UTM.ll2utm(-33.8688, 151.2093);
        assertEquals("56H", UTM.UTMZone);
        assertTrue(UTM.utmString2LonLat(UTM.UTMZone + " " + UTM.UTMEast + " " + UTM.UTMNorth));
        assertEquals(-33.8688, UTM.UTMLat, 1e-4);
        assertEquals(151.2093, UTM.UTMLon, 1e-4);

        // Norway's exception puts 60°N 5°E in zone 32 instead of 31, and Svalbard's band X zones
        // put 15°E in 33X.
        UTM.ll2utm(60.0, 5.0);
        assertEquals("32V", UTM.UTMZone);
        UTM.ll2utm(78.0, 15.0);
        assertEquals("33X", UTM.UTMZone);
        // UTM bands stop at 84°N, so 85°N leaves the zone empty.
        UTM.ll2utm(85.0, 0.0);
        assertEquals("", UTM.UTMZone);

        // Rejected inputs: a missing northing, band A, zone 61, negative or non-numeric
        // coordinates, and a band with no zone number.
        for (String bad : new String[]{"30T 439765", "30A 439765 4477514", "61T 439765 4477514",
                "30T -1 4477514", "30T 439765 -1", "30T EAST 4477514", "T 439765 4477514"}) {
            assertFalse(bad, UTM.utmString2LonLat(bad));
        }
    }

    @Test
    public void setTargetDialogsParseAnglesInThreeFormatsWithinRange() {
        // The fragment is never attached; the parsed angle is read from its private fields.
        CompassFragment compass = new CompassFragment();
        // The sign covers the whole angle: -(40 + 30/60 + 15/3600).
        assertTrue(compass.stringToLatitude("-40 30 15"));
        assertEquals(-(40 + 30 / 60.0 + 15 / 3600.0), (double) ReflectionHelpers.getField(compass, "latitude"), 1e-9);
        // Degrees and decimal minutes: 3 + 42.618/60 = 3.7103.
        assertTrue(compass.stringToLongitude("+3 42.618"));
        assertEquals(3.7103, (double) ReflectionHelpers.getField(compass, "longitude"), 1e-9);
        // A sign on zero degrees still counts, giving -0.5.
        assertTrue(compass.stringToLatitude("-0 30"));
        assertEquals(-0.5, (double) ReflectionHelpers.getField(compass, "latitude"), 1e-9);
        assertTrue(compass.stringToLatitude("90"));
        assertTrue(compass.stringToLongitude("-180"));

        // Rejected: values past ±90, a fraction on a field that is followed by another field, a
        // doubled space, four fields, empty text and a hemisphere letter.
        for (String bad : new String[]{"90.1", "-91", "40.5 30", "40 30.5 10", "40  30", "40 30 10 5", "", "N40"}) {
            assertFalse(bad, compass.stringToLatitude(bad));
        }
        // A failed parse leaves the field at the -180 set by the last successful call.
        assertFalse(compass.stringToLongitude("180 0 1"));
        assertEquals(-180, (double) ReflectionHelpers.getField(compass, "longitude"), 0);
    }

    @Test
    public void targetListIsSortedSavedAndLoaded() {
        // Names and locators are trimmed, and sorting ignores case, so gamma precedes Zulu
        // although plain character order would reverse them.
        Prefs prefs = app().getPrefs();
        prefs.addToTargetDB(" beta ", " JN00 ");
        prefs.addToTargetDB("Alpha", "IN80");
        prefs.addToTargetDB("gamma", "IO91");
        assertEquals(List.of("Alpha=IN80", "beta=JN00", "gamma=IO91"), prefs.getTargetList());
        // Replacing Alpha with Zulu re-sorts the list to beta, gamma, Zulu, so deleting index 0
        // removes beta.
        prefs.replaceTargetListItem(0, "Zulu=IN80");
        prefs.deleteTargetListItem(0);
        assertEquals(List.of("gamma=IO91", "Zulu=IN80"), prefs.getTargetList());
        prefs.addItemsToTargetList(new ArrayList<>(List.of("Delta=JN11")));
        // A fresh Prefs reads back what was stored, which shows that the merge was saved.
        assertEquals(List.of("Delta=JN11", "gamma=IO91", "Zulu=IN80"), new Prefs(app()).getTargetList());
        prefs.replaceTargetList(new ArrayList<>(List.of("Echo=JN22")));
        assertEquals(List.of("Echo=JN22"), new Prefs(app()).getTargetList());
    }

    @Test
    public void smoothnessOutOfRangeIsResetToTheDefault() {
        // Both stored values are outside their accepted ranges, so each getter falls back to its
        // default.
        settings().edit().putInt("PREFS_MAGNETOMETER_SMOOTHNESS", 35).putInt("PREFS_ACCELEROMETER_SMOOTHNESS", 29).commit();
        Prefs prefs = new Prefs(app());
        assertEquals(80, prefs.getPrefsMagnetometerSmoothness());
        assertEquals(99, prefs.getPrefsAccelerometerSmoothness());
        assertEquals(10, settings().getInt("PREFS_MAGNETOMETER_SMOOTHNESS", -1));
    }

    @Test
    public void utilsFormatAnglesAndNumbersWhateverTheLocale() {
        Locale locale = Locale.getDefault();
        // German formatting uses decimal commas, so every expected point shows the output ignores
        // the default locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("40° 26.7660' N", Utils.deg2dm(40.4461, 4, "NS", false));
            assertEquals("3° 42.6180' W", Utils.deg2dm(-3.7103, 4, "EW", false));
            // 4.9999999° is 4° 59.999994', which rounds to 60 minutes and carries into 5°
            // 00.0000'.
            assertEquals("5° 00.0000' N", Utils.deg2dm(4.9999999, 4, "NS", false));
            // With "+-" and true, a leading sign replaces the trailing hemisphere letter; 0.15° is
            // 9 minutes.
            assertEquals("-1° 30'", Utils.deg2dm(-1.5, 0, "+-", true));
            assertEquals("+0° 09'", Utils.deg2dm(0.15, 0, "+-", true));
            assertEquals("3.142", Utils.decimalFormatter(Math.PI, 3));
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("Name", Utils.filterUnwantedChars("Na=m·e"));
    }

    @Test
    public void aBindingNamesTheViewItsLayoutLacks() {
        try {
            // A bare LinearLayout has no toolbar, so binding must throw and name the missing ID in
            // full.
            AppBarMainBinding.bind(new LinearLayout(app()));
            fail();
        } catch (NullPointerException e) {
            assertEquals("Missing required view with ID: calrerio.HamGPS:id/toolbar", e.getMessage());
        }
    }

    @Test
    public void aFixGivesTheDeclinationToastAndTheSunAndMoon() {
        Devices.gps(40.4461, -3.7103);
        app().getGnss().getLocation();     // a reader starts the receiver
        run(1100);
        // The expected value uses the same position, 650 m of altitude and the current time; the
        // toast shows it in degrees and the receiver returns it in radians.
        float declination = new GeomagneticField(40.4461f, -3.7103f, 650f, System.currentTimeMillis()).getDeclination();
        assertEquals("Magnetic declination: " + Utils.deg2dm(declination, 0, "+-", true), ShadowToast.getTextOfLatestToast());
        assertEquals(Math.toRadians(declination), app().getGnss().getMagneticDeclination(), 1e-6);
        assertTrue(app().getGnss().hasValidLocation());
        assertTrue(app().getAstronomer().hasData());
    }
}
