/*
 * Robolectric tests that launch MainActivity through AppTestBase and drive it as a user would.
 * Each test first sets up state (permissions, stored preferences, a saved target, a simulated GPS
 * fix through Devices), calls start, then opens drawer destinations, taps views and menus, and
 * checks what the activity, window and dialogs show. run advances the main looper clock so that
 * timers, animations and fragment transactions complete before each assertion.
 */
package calrerio.HamGPS;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Jobs 1, 2, 21 and 22: the start, keep screen on, the Settings and About screens. */
public class AppTest extends AppTestBase {

    @Test
    public void startShowsCompassWithDrawerAndAsksForMissingPermissions() {
        // Denying both makes start request exactly these two, in this order, as checked at the
        // end.
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        start();

        assertTrue(current() instanceof CompassFragment);
        assertEquals("Compass", activity.getSupportActionBar().getTitle().toString());
        // nav_compass is the NavigationView's own ID; open also uses it as the Compass menu item.
        NavigationView drawer = activity.findViewById(R.id.nav_compass);
        String[] titles = new String[drawer.getMenu().size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = drawer.getMenu().getItem(i).getTitle().toString();
        }
        // Compared as an array, so the order of the drawer items counts too.
        assertArrayEquals(new String[]{"Compass", "Target", "Camera", "Satellites", "Sensors", "Settings", "About"}, titles);
        TextView header = drawer.getHeaderView(0).findViewById(R.id.drawer_header_text);
        assertEquals("HamGPS version 1.0", header.getText().toString());
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void startAsksNothingWhenPermissionsAreGranted() {
        start();
        // null means no permission request was made at all.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void backClosesTheOpenDrawerOnly() {
        start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        activity.onSupportNavigateUp();     // the toolbar's drawer button
        // Gives the drawer's open animation time to finish.
        run(500);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        activity.getOnBackPressedDispatcher().onBackPressed();
        run(500);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The activity is not finishing, so the back press went to the drawer and not to the
        // default handler.
        assertFalse(activity.isFinishing());
    }

    private boolean screenKeptOn() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    private PreferenceFragmentCompat openSettings() {
        SettingsFragment settings = (SettingsFragment) open(R.id.nav_settings);
        // The preference screen lives in the child fragment manager of SettingsFragment, in its
        // idFrameLayout frame; the run inside open lets that transaction commit first.
        return (PreferenceFragmentCompat) settings.getChildFragmentManager().findFragmentById(R.id.idFrameLayout);
    }

    @Test
    public void keepScreenOnAppliesAtStartAndAsSoonAsItChanges() {
        // commit writes synchronously, so the value is stored before start reads it.
        settings().edit().putBoolean("PREFS_KEEP_SCREEN_ON", true).commit();
        start();
        assertTrue(screenKeptOn());

        Preference keepScreenOn = openSettings().findPreference("PREFS_KEEP_SCREEN_ON");
        // Clicking the preference toggles its stored value; the window flag must change without
        // leaving the screen.
        keepScreenOn.performClick();
        assertFalse(screenKeptOn());
        open(R.id.nav_compass);
        assertFalse(screenKeptOn());

        // Opening Settings again creates a new preference fragment, so the preference is looked up
        // anew.
        keepScreenOn = openSettings().findPreference("PREFS_KEEP_SCREEN_ON");
        keepScreenOn.performClick();
        assertTrue(screenKeptOn());
    }

    /**
     * Recurses into nested groups so that preferences inside categories are counted; a group's own
     * key is added too.
     */
    private static void collectKeys(PreferenceGroup group, Set<String> keys) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            keys.add(preference.getKey());
            if (preference instanceof PreferenceGroup) {
                collectKeys((PreferenceGroup) preference, keys);
            }
        }
    }

    @Test
    public void settingsShowEveryPreferenceAndAChangeTakesEffectAtOnce() {
        // A saved target and a fix give the Target screen a distance to show once the unit
        // changes.
        app().getPrefs().addToTargetDB("Far", "JN00");
        Devices.gps(40.4461, -3.7103);
        start();
        PreferenceFragmentCompat settings = openSettings();
        Set<String> keys = new HashSet<>();
        collectKeys(settings.getPreferenceScreen(), keys);
        // Set equality: order does not matter, but any missing or extra key fails.
        assertEquals(new HashSet<>(Arrays.asList("PREFS_KEEP_SCREEN_ON", "PREFS_DISABLE_BEARING",
                "PREFS_USE_GPS_BEARING", "PREFS_USE_GPS_TIME", "PREFS_DISPLAY_TARGET_NAME",
                "PREFS_DISPLAY_ALL_CARDINALS", "PREFS_DISPLAY_SATELLITES", "PREFS_DISPLAY_ASTRO",
                "PREFS_DISPLAY_DAY_COLORS", "PREFS_USE_STANDARD_GEO_URI", "PREFS_MAGNETOMETER_SMOOTHNESS",
                "PREFS_ACCELEROMETER_SMOOTHNESS", "PREFS_CAM_DISPLAY_CROSSHAIR",
                "PREFS_CAM_DISPLAY_CROSSHAIR_POINTING", "PREFS_CAM_DISPLAY_HELPING_ARROW",
                "PREFS_CAM_DISPLAY_ALL_TARGETS", "PREFS_SPEED_UNIT", "PREFS_ALTITUDE_UNIT",
                "PREFS_TEMPERATURE_UNIT")), keys);

        ListPreference speed = settings.findPreference("PREFS_SPEED_UNIT");
        speed.performClick();
        run(100);
        ListView choices = ((AlertDialog) dialog()).getListView();
        // Position 1 picks the second entry of the unit list, which the summary then shows as mph.
        choices.performItemClick(choices, 1, 1);
        run(100);
        assertEquals("mph", speed.getSummary().toString());

        open(R.id.nav_target);
        TextView distance = ((ListView) activity.findViewById(R.id.listview)).getChildAt(0).findViewById(R.id.targetDistance);
        // The text is the failure message; a whole number of miles and a bearing in degrees are
        // expected.
        assertTrue(distance.getText().toString(), distance.getText().toString().matches("\\d+ mi at \\d+°"));
    }

    @Test
    public void aboutShowsTheTextWithLinksAndItsMenuReportsPermissions() {
        start();
        open(R.id.nav_about);
        TextView text = activity.findViewById(R.id.textView);
        assertTrue(text.getText().toString().startsWith("HamGPS"));
        assertTrue(((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class).length > 0);

        menu(R.id.action_check_permissions);
        assertEquals("\nPrecise location: granted\n\nCamera: granted\n", dialogMessage());
    }
}
