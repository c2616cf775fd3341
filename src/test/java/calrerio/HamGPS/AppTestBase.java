package calrerio.HamGPS;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Starts the app as a user does and drives it through its views, menus and dialogs. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected MainActivity activity;

    protected static HamGPS app() {
        return (HamGPS) RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences settings() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** Starts MainActivity and lets it run a second, time for a first fix from the receiver. */
    protected MainActivity start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(1100);
        return activity;
    }

    /**
     * Lets the app run for that long of its clock, drawing the screen every 50 ms as a display
     * would: Robolectric draws no frames by itself.
     */
    protected void run(long millis) {
        for (long time = 0; time < millis; time += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, millis - time)));
            if (activity != null) {
                activity.getWindow().getDecorView().draw(canvas);
            }
        }
    }

    private final Canvas canvas = new Canvas(Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888));

    /** Chooses a destination in the drawer and returns its fragment. */
    protected Fragment open(int destination) {
        NavigationView drawer = activity.findViewById(R.id.nav_compass);
        drawer.getMenu().performIdentifierAction(destination, 0);
        run(300);
        return current();
    }

    protected Fragment current() {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment_content_main);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    protected void menu(int item) {
        shadowOf(activity).clickMenuItem(item);
        run(100);
    }

    protected Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog is shown", dialog);
        return dialog;
    }

    protected String dialogMessage() {
        return message(dialog());
    }

    protected static String message(Dialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        return message.getText().toString();
    }

    /** Types the text into the shown dialog's field and presses its OK button. */
    protected void answer(String text) {
        Dialog dialog = dialog();
        findEditText(dialog.getWindow().getDecorView()).setText(text);
        ok();
    }

    protected void ok() {
        Button button = ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE);
        button.performClick();
        run(100);
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
