/*
 * Exercises the Target screen. Targets are stored in Prefs before the activity starts, the target
 * destination is opened, and rows are read from the list's laid-out children. Long-press actions
 * go through the context-menu dialog by item index. File actions answer the document picker with a
 * content URI that the nested Documents provider serves from a temporary folder. The stored list,
 * the row texts, toasts and dialog messages are what the tests check.
 */
package calrerio.HamGPS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Jobs 9 to 17: the Target screen, its rows, long-press menu and file menu. */
public class TargetTest extends AppTestBase {

    /**
     * A new folder for each test; pickFile points Documents at it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by openTargets, which every row helper needs called first.
     */
    private ListView list;

    /**
     * Entries go into Prefs before start(), so the screen finds them on first load. Each entry is
     * name=locator.
     */
    private void openTargets(String... entries) {
        for (String entry : entries) {
            String[] parts = entry.split("=");
            app().getPrefs().addToTargetDB(parts[0], parts[1]);
        }
        start();
        open(R.id.nav_target);
        list = activity.findViewById(R.id.listview);
    }

    private String row(int position, int view) {
        return ((TextView) list.getChildAt(position).findViewById(view)).getText().toString();
    }

    /**
     * Returns the resource ID Robolectric recorded for the drawable, so it can be compared with
     * R.drawable values.
     */
    private int compassImage(int position) {
        ImageView image = list.getChildAt(position).findViewById(R.id.list_image);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void rowsShowDistanceInTheSpeedUnitBearingAndCompassRefreshed() {
        Devices.gps(40.4461, -3.7103);
        // Stored unsorted; the rows come back in name order.
        openTargets("Far=JN00", "Club=IN80DL", "Here=IN80DK47SB");
        assertEquals("Club", row(0, R.id.targetName));
        assertEquals("IN80DL", row(0, R.id.targetLocator));
        // With the default unit, distances are in km and bearings in whole degrees.
        assertEquals("3.6 km at 2°", row(0, R.id.targetDistance));
        assertEquals("399 km at 87°", row(1, R.id.targetDistance));
        assertEquals(R.drawable.compass_90, compassImage(1));   // 87° less the 0.8° declination
        // The position lies inside this cell, so the distance is a few metres and its exact value
        // is not fixed.
        assertTrue(row(2, R.id.targetDistance).matches("\\d{1,2} m at \\d+°"));

        settings().edit().putString("PREFS_SPEED_UNIT", "1").commit();
        run(300);
        // 3.6 km / 1.609 = 2.2 mi and 399 / 1.609 = 248 mi. The run(300) before it lets the list
        // refresh after the setting changes.
        assertEquals("2.2 mi at 2°", row(0, R.id.targetDistance));
        assertEquals("248 mi at 87°", row(1, R.id.targetDistance));
        // Below a mile, the distance keeps three decimals.
        assertTrue(row(2, R.id.targetDistance).matches("0\\.0\\d\\d mi at \\d+°"));
        settings().edit().putString("PREFS_SPEED_UNIT", "2").commit();
        run(300);
        // Nautical miles: 3.6 / 1.852 = 1.9 and 399 / 1.852 = 215.
        assertEquals("1.9 nm at 2°", row(0, R.id.targetDistance));
        assertEquals("215 nm at 87°", row(1, R.id.targetDistance));
    }

    @Test
    public void emptyListShowsTheEmptyView() {
        openTargets();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptylistview).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void tappingATargetMakesItTheTargetAndGoesBack() {
        openTargets("Club=IN80DL");
        // No GPS position is set, so the row shows no distance and the plain compass base.
        assertEquals("(no GPS fix)", row(0, R.id.targetDistance));
        assertEquals(R.drawable.compass_base, compassImage(0));
        // A tap stores the target, toasts its name and locator on two lines and returns to the
        // compass screen.
        list.performItemClick(list.getChildAt(0), 0, 0);
        run(300);
        assertEquals("Club\nIN80DL", toast());
        assertEquals("IN80DL", app().getPrefs().getPrefsTargetLocator());
        assertEquals("Club", app().getPrefs().getPrefsTargetName());
        assertTrue(current() instanceof CompassFragment);
    }

    /** Long-presses the row and chooses the item of its menu. */
    private void longPressMenu(int position, int item) {
        // Item indices as the tests use them: 0 share, 1 edit name, 2 edit locator, 3 delete.
        list.showContextMenuForChild(list.getChildAt(position));
        run(100);
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        run(100);
    }

    @Test
    public void shareSendsAGeoUriThroughAChooserOrSaysNoAppTakesIt() {
        openTargets("Club=IN80DL");
        longPressMenu(0, 0);
        // With no activity that handles geo URIs, sharing shows a message instead of a chooser.
        assertEquals("There is no application installed to support geographical locations.", dialogMessage());

        // Registers a maps activity with a VIEW filter for the geo scheme, so the second share
        // resolves to a chooser.
        ComponentName maps = new ComponentName("org.example.maps", "org.example.maps.Map");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("geo");
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(maps, filter);
        longPressMenu(0, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        double latitude = Maidenhead.getLatitude("IN80DL");
        double longitude = Maidenhead.getLongitude("IN80DL");
        // The URI holds the cell centre, then a q parameter of "lat,lon(Name)" URI-encoded, then
        // zoom 16.
        assertEquals("geo:" + latitude + "," + longitude + "?q=" + Uri.encode(latitude + "," + longitude + "(Club)") + "&z=16",
                view.getData().toString());
    }

    @Test
    public void editNameReplacesItCleaned() {
        openTargets("Club=IN80DL", "Far=JN00");
        longPressMenu(0, 1);
        // The = and the middle dot are removed from the new name. AlphaClub still sorts before
        // Far.
        answer("Alpha=Club·");
        assertEquals(List.of("AlphaClub=IN80DL", "Far=JN00"), app().getPrefs().getTargetList());
        assertEquals("AlphaClub", row(0, R.id.targetName));
    }

    @Test
    public void editLocatorTakesOnlyAValidOne() {
        openTargets("Club=IN80DL");
        longPressMenu(0, 2);
        // A three-character locator is rejected with a message. The lower-case valid one is stored
        // in upper case.
        answer("JN0");
        assertEquals("JN0 is not a valid locator", dialogMessage());
        longPressMenu(0, 2);
        answer("jn00aa");
        assertEquals(List.of("Club=JN00AA"), app().getPrefs().getTargetList());
    }

    @Test
    public void deleteAsksFirst() {
        openTargets("Club=IN80DL", "Far=JN00");
        // Deleting shows a confirmation that names the target; the list is checked only after
        // confirming.
        longPressMenu(0, 3);
        assertEquals("Are you sure you want to delete Club?", dialogMessage());
        ok();
        assertEquals(List.of("Far=JN00"), app().getPrefs().getTargetList());
        assertEquals("Far", row(0, R.id.targetName));
    }

    /**
     * The system's document picker as the app meets it: content:// documents, named and opened
     * by a provider, each a file of the test's folder.
     */
    public static class Documents extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; pickFile sets it before
         * registering the provider.
         */
        static File folder;

        /**
         * Only the file name goes into the URI, so the file must sit directly in folder.
         */
        static Uri uri(File file) {
            return Uri.parse("content://documents/" + file.getName());
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Resolves the URI's last segment against folder and opens that file in the mode the
            // caller asked for.
            return ParcelFileDescriptor.open(new File(folder, uri.getLastPathSegment()), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One row whose display name is the file name, which the export message repeats.
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[] {uri.getLastPathSegment()});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "text/plain";
        }

        /**
         * Writing goes through openFile only; insert, delete and update change nothing.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Chooses the menu item and answers the file picker it opens with the file's document. */
    private Intent pickFile(int item, File file) {
        // The folder must be set before the provider is registered under the documents authority
        // that uri builds on.
        Documents.folder = folder.getRoot();
        Robolectric.setupContentProvider(Documents.class, "documents");
        menu(item);
        // The picker request that the menu item started is answered as if the user had chosen the
        // file.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Documents.uri(file)));
        // Lets the app read or write the document and show its dialogs.
        run(100);
        return picker.intent;
    }

    /** The messages of all dialogs shown so far, oldest first. */
    private static List<String> shownMessages() {
        List<String> messages = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            messages.add(message(dialog));
        }
        return messages;
    }

    @Test
    public void exportWritesTheListToThePickedFile() throws Exception {
        openTargets("Club=IN80DL", "Far=JN00");
        File file = folder.newFile("targets.txt");
        // Four old lines make the file longer than the new list, so an exact match also shows the
        // old content was cut off.
        Files.write(file.toPath(), "# HamGPS data file\nOld one = AA00\nOld two = AA00\nOld three = AA00\nOld four = AA00\n"
                .getBytes(StandardCharsets.UTF_8));
        Intent picker = pickFile(R.id.action_exportDB, file);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        // The suggested name holds a group of 8 digits and a group of 6 digits.
        assertTrue(picker.getStringExtra(Intent.EXTRA_TITLE).matches("HamGPS-\\d{8}-\\d{6}\\.txt"));
        assertEquals("# HamGPS data file\nClub = IN80DL\nFar = JN00\n",
                new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // Only the success message appears, carrying the display name from the provider's query.
        assertEquals(List.of("Target list saved to targets.txt"), shownMessages());
    }

    private File dataFile() throws Exception {
        File file = folder.newFile();
        // Besides the header, only Alpha and Beta are good. A line with no equals sign, the
        // invalid XX99, an empty name and a second equals sign are each skipped, and locators are
        // upper-cased.
        Files.write(file.toPath(), ("# HamGPS data file\nAlpha = jn00\nno equals sign\nBad = XX99\n = IN80\n"
                + "Beta=in80dk47\nTwo = JN00 = JN01\n").getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void importReplacesTheListWithTheFilesGoodLines() throws Exception {
        openTargets("Club=IN80DL");
        Intent picker = pickFile(R.id.action_importDB, dataFile());
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // The import asks before replacing anything; confirming drops Club.
        assertTrue(dialogMessage().startsWith("Replace *ALL* targets"));
        ok();
        assertEquals(List.of("Alpha=JN00", "Beta=IN80DK47"), app().getPrefs().getTargetList());
        // Only the confirmation dialog appeared, so the skipped lines raised no error dialog.
        assertEquals(1, shownMessages().size());
    }

    @Test
    public void mergeAddsTheFilesGoodLinesToTheList() throws Exception {
        openTargets("Club=IN80DL");
        pickFile(R.id.action_mergeDB, dataFile());
        assertTrue(dialogMessage().startsWith("Merge current targets"));
        ok();
        // Merging keeps Club and sorts the added targets in by name.
        assertEquals(List.of("Alpha=JN00", "Beta=IN80DK47", "Club=IN80DL"), app().getPrefs().getTargetList());
        assertEquals(1, shownMessages().size());
    }
}
