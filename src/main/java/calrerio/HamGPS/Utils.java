package calrerio.HamGPS;

import android.content.Context;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.Locale;

/**
 * Small helpers shared by the screens: toasts, message dialogs and number formatting.
 */
class Utils {

    static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A dialog with an icon, a title, the message and an OK button that just closes it. The
     * context must be an activity.
     */
    static void showMessage(Context context, int iconResId, String title, String message) {
        new AlertDialog.Builder(context)
                .setIcon(iconResId)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    static void showErrorMessage(Context context, String message) {
        showMessage(context, R.drawable.ic_dialog_error, "Error", message);
    }

    static void showInfoMessage(Context context, String message) {
        showMessage(context, R.drawable.ic_dialog_info, "Information", message);
    }

    /**
     * Removes the characters that separate the stored target list: "=" between name and locator
     * and "·" between entries (see Prefs).
     */
    static String filterUnwantedChars(String text) {
        return text.replace("=", "").replace("·", "");
    }

    /**
     * Degrees and minutes, the minutes with the given decimals and two integer digits. The first
     * character of hemispheres is for positive values, the second for negative ones; it follows
     * the value ("40° 26.7660' N"), or precedes it when hemisphereFirst is set ("-0° 45'").
     */
    static String deg2dm(double degrees, int decimals, String hemispheres, boolean hemisphereFirst) {
        char hemisphere = degrees < 0 ? hemispheres.charAt(1) : hemispheres.charAt(0);
        // Rounded in minutes first, so that 59.99999' becomes the next whole degree.
        double scale = Math.pow(10, decimals);
        double totalMinutes = Math.round(Math.abs(degrees) * 60 * scale) / scale;
        int wholeDegrees = (int) Math.floor(totalMinutes / 60);
        double minutes = totalMinutes - wholeDegrees * 60;

        StringBuilder str = new StringBuilder();
        if (hemisphereFirst) {
            str.append(hemisphere);
        }
        str.append(wholeDegrees).append("° ");
        if (minutes < 10) {
            str.append("0");
        }
        str.append(decimalFormatter(minutes, decimals)).append("'");
        if (!hemisphereFirst) {
            str.append(" ").append(hemisphere);
        }
        return str.toString();
    }

    static String decimalFormatter(double value, int decimals) {
        return String.format(Locale.US, "%." + decimals + "f", value);
    }
}
