/*
 * Caches every app setting from the default SharedPreferences in fields and keeps them current by
 * listening for changes. It also persists a sorted list of named locator targets as one delimited
 * string. The constructor registers the listener, reads all settings once, and splits the stored
 * target string into an in-memory list. Writers such as setTarget, clearTarget and
 * togglePrefsCoordsButtonViewMode store values through an editor, and the cached fields for those
 * keys are refreshed by onSharedPreferenceChanged. Each method that changes the target list ends
 * in updateDB, which re-sorts the list and rewrites the whole stored string.
 */
package calrerio.HamGPS;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Prefs implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * This is the default SharedPreferences of the context passed to the constructor; every read
     * and write in this class goes through it.
     */
    private final SharedPreferences sharedPreferences;
    private String prefsTargetName = "";
    private String prefsTargetLocator = "";
    private double prefsTargetLatitude;
    private double prefsTargetLongitude;
    private int prefsCoordsButtonViewMode;
    private boolean prefsKeepScreenOn;
    private boolean prefsDisableBearing;
    private boolean prefsUseGpsBearing;
    private boolean prefsUseGpsTime;
    private boolean prefsDisplayTargetName;
    private boolean prefsDisplayAllCardinals;
    private boolean prefsDisplaySatellites;
    private boolean prefsDisplayAstro;
    private int prefsDisplayDayColors;
    private boolean prefsUseStandardGeoUri;
    private int prefsMagnetometerSmoothness;
    private int prefsAccelerometerSmoothness;
    private boolean prefsCamDisplayCrosshair;
    private boolean prefsCamDisplayCrosshairPointing;
    private boolean prefsCamDisplayHelpingArrow;
    private boolean prefsCamDisplayAllTargets;
    private int prefsSpeedUnit;
    private int prefsAltitudeUnit;
    private int prefsTemperatureUnits;

    /**
     * Entries added by addToTargetDB have the form name=locator. This list, not the stored string,
     * is what the getters read, since the listener never reloads PREFS_TARGET_DB.
     */
    private final ArrayList<String> targetList = new ArrayList<>();

    /*-----------------------------------------------------------------------------------------------------------------------------
     *   Class linked to Main Preferences
     *   Loads the preferences intially
     *   Registers Listener to notify any changes on preferences
     *   Updates the associated field
     *-----------------------------------------------------------------------------------------------------------------------------
     */
    public Prefs(Context context) {
        //-------------------------------------------------------------------------------------------
        // main preferences
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        loadSharedPreferences();

        targetList.clear();
        String s = sharedPreferences.getString("PREFS_TARGET_DB", "");
        // An empty stored string is skipped because "".split returns one empty element, which
        // would become a blank target. For example, "A=x·B=y·" splits into two entries, since
        // split drops the trailing empty string left by the final separator.
        if (s.length() != 0) {
            Collections.addAll(targetList, s.split("·"));
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Each key updates one field, using the same default as loadSharedPreferences. Coordinates
        // and unit choices stored as strings are parsed here, so a non-numeric string throws
        // NumberFormatException from inside the callback.
        if (key == null) return;

        if (key.equals("PREFS_TARGET_NAME")) prefsTargetName = sharedPreferences.getString("PREFS_TARGET_NAME", "");
        if (key.equals("PREFS_TARGET_LOCATOR")) prefsTargetLocator = sharedPreferences.getString("PREFS_TARGET_LOCATOR", "");
        if (key.equals("PREFS_TARGET_LATITUDE")) prefsTargetLatitude = Double.parseDouble(sharedPreferences.getString("PREFS_TARGET_LATITUDE", "0"));
        if (key.equals("PREFS_TARGET_LONGITUDE")) prefsTargetLongitude = Double.parseDouble(sharedPreferences.getString("PREFS_TARGET_LONGITUDE", "0"));

        if (key.equals("PREFS_COORDS_BUTTON_VIEW_MODE")) prefsCoordsButtonViewMode = sharedPreferences.getInt("PREFS_COORDS_BUTTON_VIEW_MODE", 0);
        if (key.equals("PREFS_KEEP_SCREEN_ON")) prefsKeepScreenOn = sharedPreferences.getBoolean("PREFS_KEEP_SCREEN_ON", false);
        if (key.equals("PREFS_DISABLE_BEARING")) prefsDisableBearing = sharedPreferences.getBoolean("PREFS_DISABLE_BEARING", false);
        if (key.equals("PREFS_USE_GPS_BEARING")) prefsUseGpsBearing = sharedPreferences.getBoolean("PREFS_USE_GPS_BEARING", false);
        if (key.equals("PREFS_USE_GPS_TIME")) prefsUseGpsTime = sharedPreferences.getBoolean("PREFS_USE_GPS_TIME", false);
        if (key.equals("PREFS_DISPLAY_TARGET_NAME")) prefsDisplayTargetName = sharedPreferences.getBoolean("PREFS_DISPLAY_TARGET_NAME", true);
        if (key.equals("PREFS_DISPLAY_ALL_CARDINALS")) prefsDisplayAllCardinals = sharedPreferences.getBoolean("PREFS_DISPLAY_ALL_CARDINALS", false);
        if (key.equals("PREFS_DISPLAY_SATELLITES")) prefsDisplaySatellites = sharedPreferences.getBoolean("PREFS_DISPLAY_SATELLITES", true);
        if (key.equals("PREFS_DISPLAY_ASTRO")) prefsDisplayAstro = sharedPreferences.getBoolean("PREFS_DISPLAY_ASTRO", true);
        if (key.equals("PREFS_DISPLAY_DAY_COLORS")) prefsDisplayDayColors = Integer.parseInt(sharedPreferences.getString("PREFS_DISPLAY_DAY_COLORS","0"));

        if (key.equals("PREFS_USE_STANDARD_GEO_URI")) prefsUseStandardGeoUri = sharedPreferences.getBoolean("PREFS_USE_STANDARD_GEO_URI", false);
        // The reset of values above 29 done in loadSharedPreferences is not repeated here, so a
        // later larger value is cached as it is.
        if (key.equals("PREFS_MAGNETOMETER_SMOOTHNESS")) prefsMagnetometerSmoothness = sharedPreferences.getInt("PREFS_MAGNETOMETER_SMOOTHNESS", 10);
        if (key.equals("PREFS_ACCELEROMETER_SMOOTHNESS")) prefsAccelerometerSmoothness = sharedPreferences.getInt("PREFS_ACCELEROMETER_SMOOTHNESS", 10);
        if (key.equals("PREFS_CAM_DISPLAY_CROSSHAIR")) prefsCamDisplayCrosshair = sharedPreferences.getBoolean("PREFS_CAM_DISPLAY_CROSSHAIR", true);
        if (key.equals("PREFS_CAM_DISPLAY_CROSSHAIR_POINTING")) prefsCamDisplayCrosshairPointing = sharedPreferences.getBoolean("PREFS_CAM_DISPLAY_CROSSHAIR_POINTING", true);
        if (key.equals("PREFS_CAM_DISPLAY_HELPING_ARROW")) prefsCamDisplayHelpingArrow = sharedPreferences.getBoolean("PREFS_CAM_DISPLAY_HELPING_ARROW", true);
        if (key.equals("PREFS_CAM_DISPLAY_ALL_TARGETS")) prefsCamDisplayAllTargets = sharedPreferences.getBoolean("PREFS_CAM_DISPLAY_ALL_TARGETS", true);
        if (key.equals("PREFS_SPEED_UNIT")) prefsSpeedUnit = Integer.parseInt(sharedPreferences.getString("PREFS_SPEED_UNIT", "0"));
        if (key.equals("PREFS_ALTITUDE_UNIT")) prefsAltitudeUnit = Integer.parseInt(sharedPreferences.getString("PREFS_ALTITUDE_UNIT", "0"));
        if (key.equals("PREFS_TEMPERATURE_UNIT")) prefsTemperatureUnits = Integer.parseInt(sharedPreferences.getString("PREFS_TEMPERATURE_UNIT", "0"));


    }


    /*-----------------------------------------------------------------------------------------------------------------------------
     *   Initialize fields with preferences
     *-----------------------------------------------------------------------------------------------------------------------------
     */
    private void loadSharedPreferences() {
        // Target coordinates, day colours and unit choices are stored as strings and parsed, while
        // the view mode and smoothness values are stored as ints. Reading a key with the other
        // type throws ClassCastException.
        prefsTargetName = sharedPreferences.getString("PREFS_TARGET_NAME", "");
        prefsTargetLocator = sharedPreferences.getString("PREFS_TARGET_LOCATOR", "");
        prefsTargetLatitude = Double.parseDouble(sharedPreferences.getString("PREFS_TARGET_LATITUDE", "0"));
        prefsTargetLongitude = Double.parseDouble(sharedPreferences.getString("PREFS_TARGET_LONGITUDE", "0"));

        prefsCoordsButtonViewMode = sharedPreferences.getInt("PREFS_COORDS_BUTTON_VIEW_MODE", 0);
        prefsKeepScreenOn = sharedPreferences.getBoolean("PREFS_KEEP_SCREEN_ON", false);
        prefsDisableBearing = sharedPreferences.getBoolean("PREFS_DISABLE_BEARING", false);
        prefsUseGpsBearing = sharedPreferences.getBoolean("PREFS_USE_GPS_BEARING", false);
        prefsUseGpsTime = sharedPreferences.getBoolean("PREFS_USE_GPS_TIME", false);
        
        prefsDisplayTargetName = sharedPreferences.getBoolean("PREFS_DISPLAY_TARGET_NAME", true);
        prefsDisplayAllCardinals = sharedPreferences.getBoolean("PREFS_DISPLAY_ALL_CARDINALS", false);
        prefsDisplaySatellites = sharedPreferences.getBoolean("PREFS_DISPLAY_SATELLITES", true);
        prefsDisplayAstro = sharedPreferences.getBoolean("PREFS_DISPLAY_ASTRO", true);
        prefsDisplayDayColors = Integer.parseInt(sharedPreferences.getString("PREFS_DISPLAY_DAY_COLORS","0"));

        prefsUseStandardGeoUri = sharedPreferences.getBoolean("PREFS_USE_STANDARD_GEO_URI", false);
        prefsMagnetometerSmoothness = sharedPreferences.getInt("PREFS_MAGNETOMETER_SMOOTHNESS", 10);
        // A stored value of 30 or more is reset to 10, both in storage and in the field; negative
        // values are not checked. For example, a stored 35 becomes 10, so the getter returns 80.
        if (prefsMagnetometerSmoothness > 29) {
            // reset an out-of-range stored value to the default
            SharedPreferences.Editor ed = sharedPreferences.edit();
            ed.putInt("PREFS_MAGNETOMETER_SMOOTHNESS", 10);
            ed.apply();
            prefsMagnetometerSmoothness = 10;
        }
        prefsAccelerometerSmoothness = sharedPreferences.getInt("PREFS_ACCELEROMETER_SMOOTHNESS", 10);
        if (prefsAccelerometerSmoothness > 29) {
            // reset an out-of-range stored value to the default
            SharedPreferences.Editor ed = sharedPreferences.edit();
            ed.putInt("PREFS_ACCELEROMETER_SMOOTHNESS", 10);
            ed.apply();
            prefsAccelerometerSmoothness = 10;
        }

        prefsCamDisplayCrosshair = sharedPreferences.getBoolean("PREFS_CAM_DISPLAY_CROSSHAIR", true);
        prefsCamDisplayCrosshairPointing = sharedPreferences.getBoolean("PREFS_CAM_DISPLAY_CROSSHAIR_POINTING", true);
        prefsCamDisplayHelpingArrow = sharedPreferences.getBoolean("PREFS_CAM_DISPLAY_HELPING_ARROW", true);
        prefsCamDisplayAllTargets = sharedPreferences.getBoolean("PREFS_CAM_DISPLAY_ALL_TARGETS", true);

        prefsSpeedUnit = Integer.parseInt(sharedPreferences.getString("PREFS_SPEED_UNIT", "0"));
        prefsAltitudeUnit = Integer.parseInt(sharedPreferences.getString("PREFS_ALTITUDE_UNIT", "0"));
        prefsTemperatureUnits = Integer.parseInt(sharedPreferences.getString("PREFS_TEMPERATURE_UNIT", "0"));
    }

    /**
     * Latitude and longitude are derived from the locator through Maidenhead and stored as decimal
     * strings, which the parsing in the listener and loader reads back. All four keys go into one
     * apply, and the cached fields change only through the listener, not in this method.
     */
    public void setTarget(String pName, String pLocator) {
        String la = Double.toString(Maidenhead.getLatitude(pLocator));
        String lg = Double.toString(Maidenhead.getLongitude(pLocator));

        SharedPreferences.Editor ed = sharedPreferences.edit();
        ed.putString("PREFS_TARGET_NAME", pName);
        ed.putString("PREFS_TARGET_LOCATOR", pLocator);
        ed.putString("PREFS_TARGET_LATITUDE", la);
        ed.putString("PREFS_TARGET_LONGITUDE", lg);
        ed.apply();
    }

    /**
     * Stores an empty name and locator and coordinates of "0", the same values the loader falls
     * back to when the keys are missing.
     */
    public void clearTarget() {

        SharedPreferences.Editor ed = sharedPreferences.edit();
        ed.putString("PREFS_TARGET_NAME", "");
        ed.putString("PREFS_TARGET_LOCATOR", "");
        ed.putString("PREFS_TARGET_LATITUDE", "0");
        ed.putString("PREFS_TARGET_LONGITUDE", "0");
        ed.apply();
    }

    //--------------------------------------------------------------------------------------------------------------------------------
    public int getTargetListSize() {
        return targetList.size();
    }

    /**
     * Returns the live internal list, so changes made through it are neither sorted nor stored
     * until the next method that calls updateDB.
     */
    public ArrayList<String> getTargetList() {
        return targetList;
    }

    /**
     * itemNo is an index into the sorted list; an index out of range throws
     * IndexOutOfBoundsException.
     */
    public String getTargetListItem(int itemNo) {
        return targetList.get(itemNo);
    }

    /**
     * updateDB re-sorts after the change, so the replaced entry may move, and indexes held by
     * callers may then point at other entries.
     */
    public void replaceTargetListItem(int itemNo, String newItem) {
        targetList.set(itemNo, newItem);
        updateDB();
    }

    /**
     * The int argument selects remove(int), so the entry is removed by position, not by value.
     */
    public void deleteTargetListItem(int itemNo) {
        targetList.remove(itemNo);
        updateDB();
    }

    /**
     * All entries are replaced by the given ones, which are then sorted and stored.
     */
    public void replaceTargetList(ArrayList<String> itemsToAdd) {
        targetList.clear();
        targetList.addAll(itemsToAdd);
        updateDB();
    }

    public void addItemsToTargetList(ArrayList<String> itemsToAdd) {
        targetList.addAll(itemsToAdd);
        updateDB();
    }

    /**
     * Spaces around both parts are trimmed before they are joined with "=", so " Home " and " AB12
     * " become "Home=AB12".
     */
    public void addToTargetDB(String name, String locator) {
        targetList.add(name.trim() + "=" + locator.trim());
        updateDB();

    }

    /**
     * The sort is case-insensitive on the whole entry, so the name decides the order and
     * "bravo=..." comes after "Alpha=...". Every entry, including the last, is followed by the "·"
     * separator, which the constructor's split tolerates. An empty list stores "", which the
     * constructor skips.
     */
    private void updateDB() {
        // sort database
        targetList.sort(new Comparator<String>() {
            @Override
            public int compare(String item1, String item2) {
                return item1.compareToIgnoreCase(item2);
            }
        });

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < targetList.size(); i++) {
            sb.append(targetList.get(i)).append("·");
        }
        SharedPreferences.Editor ed = sharedPreferences.edit();
        ed.putString("PREFS_TARGET_DB", sb.toString());
        ed.apply();
    }

    //-----------------------------------------------------------------------------------------------------------------------------
    // getters
    //-----------------------------------------------------------------------------------------------------------------------------
    public String getPrefsTargetName() {
        return prefsTargetName;
    }

    public String getPrefsTargetLocator() {
        return prefsTargetLocator;
    }

    public double getPrefsTargetLatitude() {
        return prefsTargetLatitude;
    }

    public double getPrefsTargetLongitude() {
        return prefsTargetLongitude;
    }

    public boolean getPrefsKeepScreenOn() {
        return prefsKeepScreenOn;
    }

    /**
     * The stored setting is offset by 70, so a stored value in the kept range of 0 to 29 gives 70
     * to 99, and the default 10 gives 80.
     */
    public int getPrefsMagnetometerSmoothness() {
        return prefsMagnetometerSmoothness+70;  // add base value
    }

    public int getPrefsAccelerometerSmoothness() {
        return prefsAccelerometerSmoothness+70;  // add base value
    }

    public boolean getPrefsDisplayTargetName() {return prefsDisplayTargetName;}
    public boolean getPrefsDisplayAllCardinals() {return prefsDisplayAllCardinals;}
    public boolean getPrefsDisplaySatellites() {return prefsDisplaySatellites;}
    public boolean getPrefsDisplayAstro() {return prefsDisplayAstro;}
    public boolean getPrefsCamDisplayCrosshair() {return prefsCamDisplayCrosshair;}
    public boolean getPrefsCamDisplayCrosshairPointing() {return prefsCamDisplayCrosshairPointing;}
    public boolean getPrefsCamDisplayHelpingArrow() {return prefsCamDisplayHelpingArrow;}
    public int getPrefsAltitudeUnit() {return prefsAltitudeUnit;}

    public int getPrefsCoordsButtonViewMode() {return prefsCoordsButtonViewMode;}

    /**
     * Cycles through modes 0 to 4. The increment runs before the modulo, so 4 becomes 5 % 5 = 0.
     * The field is set directly and also stored, so the listener later re-reads the same value.
     */
    public void togglePrefsCoordsButtonViewMode () {
        prefsCoordsButtonViewMode = ++prefsCoordsButtonViewMode % 5;
        SharedPreferences.Editor ed = sharedPreferences.edit();
        ed.putInt("PREFS_COORDS_BUTTON_VIEW_MODE", prefsCoordsButtonViewMode);
        ed.apply();
    }


    public int getPrefsDisplayDayColors() {return prefsDisplayDayColors;}
    public boolean getPrefsDisableBearing() {return prefsDisableBearing;}
    public boolean getPrefsUseGpsBearing() {return prefsUseGpsBearing;}
    public boolean getPrefsUseGpsTime() {return prefsUseGpsTime;}
    public int getPrefsSpeedUnit() {return prefsSpeedUnit;}
    public int getPrefsTemperatureUnits() {return prefsTemperatureUnits;}
    public boolean getPrefsCamDisplayAllTargets() {return prefsCamDisplayAllTargets;}
    public boolean getPrefsUseStandardGeoUri() {return prefsUseStandardGeoUri; }


}
