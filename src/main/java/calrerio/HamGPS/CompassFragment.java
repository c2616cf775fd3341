/*
 * Runs the compass screen. Two custom buttons redraw themselves on a main-thread timer while the
 * fragment is resumed, and a menu lets the user set, clear or save a target. Typed input is tried
 * as a Maidenhead locator, then as a latitude, then as a UTM string. The latitude path opens a
 * second dialog for the longitude, and both dialogs share the latitude, longitude and angularValue
 * fields that stringToDegrees fills. Every accepted target is stored through Prefs as a locator
 * string, and saved entries go to the target list under a name the user types.
 */
package calrerio.HamGPS;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuHost;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;

import calrerio.HamGPS.databinding.CompassFragmentBinding;

public class CompassFragment extends Fragment implements MenuProvider {
    /**
     * About 1000 / 15 ms, so the buttons redraw roughly fifteen times per second.
     */
    public static int UI_UPDATE_INTERVAL = 67; // milliseconds for 15Hz

    private CompassFragmentBinding binding;
    private Prefs prefs;
    private GNSS gnss;
    private MenuHost menuHost;
    private SkyDisplayButton skyDisplayButton;
    private CoordsDisplayButton coordsDisplayButton;
    /**
     * Written by stringToLatitude in the first target dialog and read later by the longitude
     * dialog's OK handler, so the value has to survive between the two dialogs.
     */
    private double latitude;
    private double longitude;
    /**
     * Scratch result of stringToDegrees; callers read it only after that method has returned true.
     */
    private double angularValue;
    /**
     * The runnable reposts itself only while this is true, so clearing it in stopUiTimer ends the
     * chain of redraws.
     */
    private boolean isRunning = false;
    /**
     * Bound to the main looper, so updateUI touches the buttons on the UI thread.
     */
    private final Handler timerHandler = new Handler(Looper.getMainLooper());
    /**
     * Self-rescheduling loop: each run redraws the buttons and then posts itself again after
     * UI_UPDATE_INTERVAL.
     */
    private final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            if (isRunning) {
// Update UI and requeue runnable
                updateUI();
                timerHandler.postDelayed(this, UI_UPDATE_INTERVAL);
            }
        }
    };

    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // The binding exists from here until onDestroyView sets it to null, and is valid only
        // between those two calls.
        binding = CompassFragmentBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the redraw loop that onPause stopped.
        startUiTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the redraws while the fragment is not in the foreground; removeCallbacks drops
        // every queued copy of the runnable.
        stopUiTimer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the addMenuProvider call in onViewCreated, so a recreated view does not leave
        // an earlier registration behind.
        menuHost.removeMenuProvider(this);
        binding = null;
    }

    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Prefs and GNSS are held by the application object, which is also where
        // CoordsDisplayButton takes them from.
        HamGPS app = (HamGPS) requireActivity().getApplicationContext();
        prefs = app.getPrefs();
        gnss = app.getGnss();

        menuHost = requireActivity();
        menuHost.addMenuProvider(this);

        // The buttons are looked up once the view exists, and updateUI needs both to be set before
        // the first timer tick.
        skyDisplayButton = getView().findViewById(R.id.skyButton);
        coordsDisplayButton = getView().findViewById(R.id.coordsButton);
        // The first redraw runs 67 ms after the view is ready.
        startUiTimer();
        //Keep screen on, if the setting asks for it
        if (prefs.getPrefsKeepScreenOn())
            requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void startUiTimer() {
        isRunning = true;
        // Start the timer
        timerHandler.postDelayed(timerRunnable, UI_UPDATE_INTERVAL);
    }

    private void stopUiTimer() {
        isRunning = false;
        // Stop the timer
        timerHandler.removeCallbacks(timerRunnable);
    }

    /**
     * Each tick only forwards to the buttons, which read GNSS and preferences themselves.
     */
    private void updateUI() {
        coordsDisplayButton.update();
        skyDisplayButton.update();
    }

    @Override
    public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
        // Drops any items already in the host menu before inflating this screen's items.
        menu.clear();
        menuInflater.inflate(R.menu.compass_menu, menu);
    }

    @Override
    public void onPrepareMenu(@NonNull Menu menu) {
    }

    @Override
    public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
        // Each menu id opens its own dialog or toast, and false is returned whichever item was
        // picked.
        int id = menuItem.getItemId();
        if (id == R.id.action_setTarget) {
            getTargetFromUser();
        }
        if (id == R.id.action_addTarget) {
            addCurrentTargetToList();
        }
        if (id == R.id.action_addPosition) {
            addCurrentPositionToList();
        }
        if (id == R.id.action_clearTarget) {
            clearTarget();
        }
        return false;
    }

    @Override
    public void onMenuClosed(@NonNull Menu menu) {
    }

    private void clearTarget() {
        prefs.clearTarget();
        Utils.showToast(requireActivity(), "Target cleared");
    }

    private void setTarget(String locatorString) {
        // Stores the locator with an empty first argument. Every target path in this class ends
        // here with a locator string, never with raw coordinates.
        prefs.setTarget("", locatorString);
        Utils.showToast(requireActivity(), "New target :" + locatorString);
    }

    /**
     * Accepts only values from -90 to 90, so "91" parses but is rejected. On failure the latitude
     * field keeps its previous value.
     */
    public boolean stringToLatitude(String latString) {
        if (stringToDegrees(latString)) {
            if (Math.abs(angularValue) <= 90) {
                latitude = angularValue;
                return true;
            }
        }
        return false;
    }

    /**
     * Same pattern with the range -180 to 180, writing longitude instead.
     */
    public boolean stringToLongitude(String lonString) {
        boolean result = false;

        if (stringToDegrees(lonString)) {
            if (Math.abs(angularValue) <= 180) {
                longitude = angularValue;
                result = true;
            }
        }
        return result;
    }

    /**
     * Reads one to three space-separated fields as degrees, degrees and minutes, or degrees,
     * minutes and seconds. Only the last field may have a fraction; earlier fields go through
     * Integer.parseInt, so "45.5 30" fails. Example: "-12 30 36" gives 12 + 30/60 + 36/3600 =
     * 12.51, which is then negated to -12.51.
     */
    private boolean stringToDegrees(String latString) {
        double angle, minutes, seconds;

        latString = latString.trim();
        // A leading plus sign is stripped before splitting, so only a minus needs handling below.
        if (latString.length() > 0 && latString.charAt(0) == '+') {
            latString = latString.substring(1);
        }
        // Splits on single spaces: "45  30" yields three tokens with an empty middle one, which
        // then fails to parse.
        String[] tokens = latString.split(" ");
        // The token count selects the format. Empty input gives one empty token, so parseDouble
        // throws and the method returns false.
        switch (tokens.length) {
            case 1:
                try {
                    angle = Double.parseDouble(tokens[0]);
                    minutes = 0;
                    seconds = 0;
                } catch (Exception e) {
                    return false;
                }
                break;

            case 2:
                try {
                    angle = Integer.parseInt(tokens[0]);
                    minutes = Double.parseDouble(tokens[1]);
                    seconds = 0;
                } catch (Exception e) {
                    return false;
                }
                break;

            case 3:
                try {
                    angle = Integer.parseInt(tokens[0]);
                    minutes = Integer.parseInt(tokens[1]);
                    seconds = Double.parseDouble(tokens[2]);
                } catch (Exception e) {
                    return false;
                }
                break;

            default:
// Wrong format
                return false;
        }
        boolean negative = false;

        // The sign comes from the text, not from the parsed number, so "-0 30" still gives -0.5.
        // The magnitude is built first and negated only after minutes and seconds are added.
        if (tokens[0].startsWith("-")) {
            negative = true;
            angle = Math.abs(angle);
        }
        angle = angle + minutes / 60 + seconds / 3600;
        if (negative) {
            this.angularValue = -angle;
        } else {
            this.angularValue = angle;
        }
        return true;
    }

    private void getTargetFromUser() {
        AlertDialog.Builder alert = new AlertDialog.Builder(requireActivity());

        alert.setTitle("Set target");
        String hintMessage = "Enter 4, 6, 8, or 10 characters locator, UTM coordinates, or enter latitude in one of these formats:\n" +
                "±DD.DDDDDDDD\n" +
                "±DD MM.MMMMM\n" +
                "±DD MM SS.SS\n" +
                "North: +   South: -";
        alert.setMessage(hintMessage);

// Set an EditText view to get user input
        final EditText input = new EditText(requireActivity());
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        input.setSingleLine();
        alert.setView(input);

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Input is upper-cased before any of the parsers sees it.
                String value = input.getText().toString().toUpperCase();
                if (value.length() > 0) {
                    // Order matters: input the locator check accepts is never tried as a latitude
                    // or UTM string, and a valid latitude is never tried as UTM.
                    if (Maidenhead.checkLocator(value)) {
                        setTarget(value);
                        return;
                    }
                    if (stringToLatitude(value)) {
                        // A latitude alone is not a target. It stays in the latitude field while a
                        // second dialog asks for the longitude.
                        getTargetLongitudeFromUser();
                        return;
                    }
                    // On success the parser leaves the position in UTM.UTMLat and UTM.UTMLon,
                    // which are converted to a locator straight away.
                    if (UTM.utmString2LonLat(value)) {
                        setTarget(Maidenhead.calculateLocator(UTM.UTMLat, UTM.UTMLon));
                        return;
                    }
                    Utils.showErrorMessage(requireActivity(),
                            value + " is not a valid locator, latitude or UTM string.");
                } else {
                    Utils.showToast(requireActivity(), "Nothing entered");
                }
                return;
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
// Canceled.
            }
        });
        alert.show();
    }

    private void getTargetLongitudeFromUser() {
        AlertDialog.Builder alert = new AlertDialog.Builder(requireActivity());

        alert.setTitle("Set target");
        String hintMessage = "Enter longitude in on of these formats:" +
                "±DDD.DDDDDDDD\n" +
                "±DDD MM.MMMMM\n" +
                "±DDD MM SS.SS\n" +
                "East: +   West: -";
        alert.setMessage(hintMessage);

// Set an EditText view to get user input
        final EditText input = new EditText(requireActivity());
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        input.setSingleLine();
        alert.setView(input);

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input.getText().toString().toUpperCase();
                if (value.length() > 0) {
                    if (stringToLongitude(value)) {
                        // Combines the latitude stored by the first dialog with the longitude just
                        // parsed.
                        setTarget(Maidenhead.calculateLocator(latitude, longitude));
                        return;
                    }
                    // After this error the user has to start again from the first dialog.
                    Utils.showErrorMessage(requireActivity(), value + " is not a valid longitude string.");
                } else
                    Utils.showToast(requireActivity(), "Nothing entered");
            }

        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
// Canceled.
            }
        });

        alert.show();
    }

    private void addCurrentTargetToList() {
        // An empty string means no target is stored. The locator is captured when the menu item is
        // chosen, and the entry saved on OK uses that value.
        String locatorString = prefs.getPrefsTargetLocator();
        if (locatorString.equals("")) {
            Utils.showToast(requireActivity(), "No target defined");
            return;
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(requireActivity());

        alert.setTitle("Add target to list");
        alert.setMessage("Enter a name for target at " + locatorString);

// Set an EditText view to get user input
        final EditText input = new EditText(requireActivity());
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        input.setSingleLine();
        alert.setView(input);

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input.getText().toString();
                if (value.length() > 0) {
                    // The name is filtered before it is stored and before it is shown in the
                    // confirmation.
                    value = Utils.filterUnwantedChars(value);
                    prefs.addToTargetDB(value, locatorString);
                    Utils.showToast(requireActivity(), value + " in " + locatorString + " added");
                } else
                    Utils.showToast(requireActivity(), "Nothing entered");
            }

        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
// Canceled.
            }
        });

        alert.show();
    }

    private void addCurrentPositionToList() {
        if (gnss.hasValidLocation()) {
            // The position is read once, when the menu item is chosen. The locator saved on OK is
            // this one, not the position at the moment OK is pressed.
            String locatorString = Maidenhead.calculateLocator(gnss.getLocation().getLatitude(), gnss.getLocation().getLongitude());
            AlertDialog.Builder alert = new AlertDialog.Builder(requireActivity());

            alert.setTitle("Add current position to list");
            alert.setMessage("Enter a name for " + locatorString);

// Set an EditText view to get user input
            final EditText input = new EditText(requireActivity());
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            input.setSingleLine();
            alert.setView(input);

            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    String value = input.getText().toString();
                    if (value.length() > 0) {
                        value = Utils.filterUnwantedChars(value);
                        prefs.addToTargetDB(value, locatorString);
                        Utils.showToast(requireActivity(), value + " in " + locatorString + " added");
                    } else
                        Utils.showToast(requireActivity(), "Nothing entered");
                }

            });

            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
// Canceled.
                }
            });

            alert.show();
        } else {
            // Without a fix no dialog opens; only this toast appears.
            Utils.showToast(requireActivity(), "No valid position yet");
        }
    }
}
