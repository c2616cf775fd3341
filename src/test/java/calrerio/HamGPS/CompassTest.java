/*
 * Robolectric tests of the Compass screen through AppTestBase. Each test sets a simulated fix with
 * Devices.gps or a target through Prefs, starts MainActivity, then reads the texts
 * SkyDisplayButton draws and the text CoordsDisplayButton shows, taps them, and runs the screen's
 * menu actions through dialogs filled in with answer. The checks cover toasts, dialog messages and
 * stored preferences; preference edits made with commit show up on the next draw or refresh
 * without a restart.
 */
package calrerio.HamGPS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.location.LocationManager;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;

import java.util.ArrayList;
import java.util.List;

/** Jobs 3 to 8: the Compass screen's sky map, coordinates and menu. */
public class CompassTest extends AppTestBase {

    /**
     * The locator expected in every coordinate view for the fix that Devices.gps sets in these
     * tests.
     */
    private static final String HERE = "IN80DK47SB";    // 40.4461 N, 3.7103 W

    private List<String> skyTexts() {
        SkyDisplayButton sky = activity.findViewById(R.id.skyButton);
        // Draws the button on a fresh canvas of its own size; ShadowCanvas records each drawText
        // call, so the list holds every string drawn, in order.
        Canvas canvas = new Canvas(Bitmap.createBitmap(sky.getWidth(), sky.getHeight(), Bitmap.Config.ARGB_8888));
        sky.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            texts.add(shadow.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    @Test
    @Config(qualifiers = "land")    // no room for the signal bars below the map
    public void skyMapShowsSkyAndStatusAndTapsToggleViewAndBars() {
        Devices.gps(40.4461, -3.7103);
        // An empty name makes the sky label use the locator, as in "JN00: ... km".
        app().getPrefs().setTarget("", "JN00");
        start();
        List<String> texts = skyTexts();
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("UTC: ")));
        assertTrue(texts.containsAll(List.of("N", "5", "13", "7", "11", "21", "123", "Sats: 3/6", "±4 m", "5.4 km/h")));
        assertTrue(texts.stream().anyMatch(t -> t.matches("Compass: \\d+\\.\\d°")));
        assertTrue(texts.stream().anyMatch(t -> t.matches("JN00: \\d+\\.\\d{3} km at \\d+\\.\\d°")));
        // The Moon label is expected only when the astronomer puts the Moon above the horizon, so
        // the test holds at any time of day.
        assertEquals(app().getAstronomer().getMoonElevation() >= 0, texts.contains("M"));
        assertFalse(texts.contains("GLONASS"));

        SkyDisplayButton sky = activity.findViewById(R.id.skyButton);
        sky.performClick();
        assertEquals("2D view", toast());
        sky.performClick();
        assertEquals("3D view", toast());
        sky.performLongClick();
        assertEquals("Signal bars always displayed", toast());
        assertTrue(skyTexts().containsAll(List.of("GPS", "GLONASS", "Galileo", "BeiDou", "SBAS", "2/2")));
        sky.performLongClick();
        assertEquals("Signal bars only if space is available", toast());

        // "1" switches to mph and feet: 5.4 km/h / 1.609 = 3.4 mph, and 4 m × 3.281 = 13 ft.
        settings().edit().putString("PREFS_SPEED_UNIT", "1").commit();
        texts = skyTexts();
        assertTrue(texts.toString(), texts.containsAll(List.of("3.4 mph", "±13 ft")));
        assertTrue(texts.stream().anyMatch(t -> t.matches("JN00: \\d+\\.\\d{3} mi at \\d+\\.\\d°")));
        // "2" gives knots (5.4 / 1.852 = 2.9 kn) and nautical miles, while the accuracy stays in
        // feet.
        settings().edit().putString("PREFS_SPEED_UNIT", "2").commit();
        texts = skyTexts();
        assertTrue(texts.toString(), texts.containsAll(List.of("2.9 kn", "±13 ft")));
        assertTrue(texts.stream().anyMatch(t -> t.matches("JN00: \\d+\\.\\d{3} nm at \\d+\\.\\d°")));
    }

    /** A phone with no magnetometer. */
    public static class WithoutMagnetometer extends DeviceHost {
        @Override
        protected int[] absentSensors() {
            return new int[]{Sensor.TYPE_MAGNETIC_FIELD};
        }
    }

    @Test
    @Config(application = WithoutMagnetometer.class)
    public void skyMapDrawsWithoutMagnetometer() {
        Devices.gps(40.4461, -3.7103);
        start();
        // The map still draws its satellite count with no magnetometer to give a heading.
        assertTrue(skyTexts().contains("Sats: 3/6"));
    }

    private String coords() {
        // Lets the button's refresh catch up after a click, a new fix or a preference change.
        run(100);
        return ((CoordsDisplayButton) activity.findViewById(R.id.coordsButton)).getText().toString();
    }

    @Test
    public void coordinatesCycleFiveFormatsKeptInSettingsAndLongTapCopies() {
        Devices.gps(40.4461, -3.7103);
        start();
        CoordsDisplayButton button = activity.findViewById(R.id.coordsButton);
        assertEquals(HERE + "\n650 m", coords());
        button.performClick();
        assertEquals(HERE + "\n40.446100°   -3.710300°\n650 m", coords());
        button.performClick();
        // Minutes from the fix: 0.4461 × 60 = 26.766' and 0.7103 × 60 = 42.618', shown with four
        // decimals.
        assertEquals(HERE + "\n40° 26.7660' N   3° 42.6180' W\n650 m", coords());
        button.performClick();
        // Seconds from the fraction of the minutes: 0.766 × 60 = 45.96" and 0.618 × 60 = 37.08".
        assertEquals(HERE + "\n40° 26' 45.96\" N   3° 42' 37.08\" W\n650 m", coords());
        // Values just short of a whole unit must carry: 0.4999992° is 29' 59.99712", which rounds
        // to 30' 00.00", and 0.9999999° rounds up to a full 21°.
        Devices.gps(10.4999992, 20.9999999);
        run(1100);
        assertEquals(Maidenhead.calculateLocator(10.4999992, 20.9999999) + "\n10° 30' 00.00\" N   21° 00' 00.00\" E\n650 m",
                coords());
        Devices.gps(40.4461, -3.7103);
        run(1100);
        button.performClick();
        assertEquals(HERE + "\n30T 439765 4477514\n650 m", coords());
        // The fifth format is stored as 4, so the view mode counts from 0; the next click wraps to
        // the first view.
        assertEquals(4, settings().getInt("PREFS_COORDS_BUTTON_VIEW_MODE", -1));
        button.performClick();
        assertEquals(HERE + "\n650 m", coords());

        settings().edit().putString("PREFS_ALTITUDE_UNIT", "1").commit();
        // Changing the altitude unit alone changes the shown text, without a click.
        assertEquals(HERE + "\n2132 ft", coords());
        button.performLongClick();
        assertEquals("Coordinates copied to clipboard", toast());
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(HERE + "\n2132 ft", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void coordinatesOpenLocationSettingsWhenGpsIsOffAndWaitForAFix() {
        LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        start();
        assertEquals("GPS is disabled\nClick here to enable", coords());
        activity.findViewById(R.id.coordsButton).performClick();
        // A click in this state opens the system location settings instead of changing the view.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // No Devices.gps call follows, so with the provider back on, the button waits for a fix.
        assertEquals("Waiting for GPS fix", coords());
    }

    @Test
    public void setTargetTakesALocator() {
        start();
        menu(R.id.action_setTarget);
        answer("in80dk");
        assertEquals("New target :IN80DK", toast());
        assertEquals("IN80DK", app().getPrefs().getPrefsTargetLocator());
        assertEquals(40.4375, app().getPrefs().getPrefsTargetLatitude(), 1e-9);
        assertEquals(-3.7083, app().getPrefs().getPrefsTargetLongitude(), 1e-4);
    }

    @Test
    public void setTargetTakesLatitudeThenLongitudeInEachFormat() {
        start();
        menu(R.id.action_setTarget);
        // A latitude opens a second prompt for the longitude: 26.766' / 60 = 0.4461° and 42'
        // 37.08" = 0.7103°, so the two answers give HERE.
        answer("+40 26.766");
        answer("-3 42 37.08");
        assertEquals(HERE, app().getPrefs().getPrefsTargetLocator());

        menu(R.id.action_setTarget);
        answer("-33.9");
        answer("151.2");
        assertEquals(Maidenhead.calculateLocator(-33.9, 151.2), app().getPrefs().getPrefsTargetLocator());

        menu(R.id.action_setTarget);
        answer("51 30 27");
        // The minus sign must hold on a zero degree part; the check covers only the first six
        // characters.
        answer("-0 7 40");
        String london = app().getPrefs().getPrefsTargetLocator();
        assertTrue(london, london.startsWith("IO91WM"));
    }

    @Test
    public void setTargetTakesUtm() {
        start();
        menu(R.id.action_setTarget);
        // The same UTM string the coordinates show for HERE in the fifth view, with the zone
        // letter in lower case; the check covers the first eight characters.
        answer("30t 439765 4477514");
        assertTrue(app().getPrefs().getPrefsTargetLocator().startsWith("IN80DK47"));
    }

    @Test
    public void setTargetRejectsWrongInputAndEmptyInput() {
        start();
        menu(R.id.action_setTarget);
        answer("IN80D");
        assertEquals("IN80D is not a valid locator, latitude or UTM string.", dialogMessage());
        menu(R.id.action_setTarget);
        answer("40");
        // The latitude 40 is accepted, so the error names the longitude.
        answer("200");
        assertEquals("200 is not a valid longitude string.", dialogMessage());
        menu(R.id.action_setTarget);
        answer("");
        assertEquals("Nothing entered", toast());
        assertEquals("", app().getPrefs().getPrefsTargetLocator());
    }

    @Test
    public void addTargetToListNamesTheCurrentTarget() {
        start();
        menu(R.id.action_addTarget);
        assertEquals("No target defined", toast());

        app().getPrefs().setTarget("", "JN00");
        menu(R.id.action_addTarget);
        // The separators of the stored list are stripped from the name, so "Club=Hut·2" becomes
        // ClubHut2.
        answer("Club=Hut·2");
        assertEquals("ClubHut2 in JN00 added", toast());
        assertEquals(List.of("ClubHut2=JN00"), app().getPrefs().getTargetList());
    }

    @Test
    public void addCurrentPositionToListNeedsAFix() {
        start();
        menu(R.id.action_addPosition);
        // Before any Devices.gps call there is no fix to add.
        assertEquals("No valid position yet", toast());

        Devices.gps(40.4461, -3.7103);
        run(1100);
        menu(R.id.action_addPosition);
        answer("Home");
        assertEquals(List.of("Home=" + HERE), app().getPrefs().getTargetList());
    }

    @Test
    public void clearTargetForgetsIt() {
        app().getPrefs().setTarget("Club", "JN00");
        start();
        menu(R.id.action_clearTarget);
        assertEquals("Target cleared", toast());
        assertEquals("", app().getPrefs().getPrefsTargetLocator());
        assertEquals(0, app().getPrefs().getPrefsTargetLatitude(), 0);
    }
}
