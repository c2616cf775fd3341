/*
 * Shows the current position on a button: a Maidenhead locator, then a second line in one of four
 * formats picked in Prefs, then the altitude in metres or feet. CompassFragment calls update on
 * every timer tick, which recolours the button for day or night and rebuilds its text from GNSS.
 * The tag set during redraw tells onClick whether to open the location settings (GNSS off) or
 * switch the coordinate format. A long click copies the shown text to the clipboard.
 */
package calrerio.HamGPS;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

public class CoordsDisplayButton extends AppCompatButton implements View.OnClickListener, View.OnLongClickListener {

    private Context context;
    private Prefs prefs;
    private GNSS gnss;
    private Astronomer astronomer;

    public void update() {
        redraw();
    }

    public CoordsDisplayButton(Context context) {
        super(context);
        // Layout editor previews run in edit mode without the HamGPS application, so init and its
        // cast are skipped there.
        if (!isInEditMode()) {
            init(context);
        }
    }

    public CoordsDisplayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            init(context);
        }
    }

    public CoordsDisplayButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            init(context);
        }
    }

    private void init(Context context) {
        this.context = context;
        // Prefs, GNSS and Astronomer come from the application object, the same place
        // CompassFragment takes its Prefs and GNSS from.
        HamGPS app = (HamGPS) context.getApplicationContext();
        prefs = app.getPrefs();
        gnss = app.getGnss();
        astronomer = app.getAstronomer();
        setOnClickListener(this);
        setOnLongClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // redraw sets tag 1 only when GNSS is disabled, and the button text then asks the user to
        // tap to enable it.
        if (getTag().equals(1)) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            context.startActivity(intent);
            return;
        }
        // Without a fix there are no coordinates to format, so the view mode stays unchanged.
        if (gnss.hasValidLocation()) {
            prefs.togglePrefsCoordsButtonViewMode();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (gnss.hasValidLocation()) {
            ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies exactly what the button shows, including the locator and altitude lines.
            ClipData clipdata = ClipData.newPlainText("Coordinates", getText());
            manager.setPrimaryClip(clipdata);
            Utils.showToast(context, "Coordinates copied to clipboard");
        }
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }

    /**
     * Returns true if sun is shining or display is set to "always day", false otherwise
     *
     * @return boolean
     */
    private boolean drawInDayColors() {
        // Preference 0 follows the sun, using day colours while its elevation is at or above 0°.
        // Value 1 forces day colours and any other value forces night colours.
        switch (prefs.getPrefsDisplayDayColors()) {
            case 0:
                return (astronomer.getSunElevation() >= 0);

            case 1:
                return true;

            default:
                return false;
        }
    }

    private void redraw() {
        int FG, BG;

        // Night colours use white text on plain black instead of the default button drawable.
        if (drawInDayColors()) {
            FG = Color.BLACK;
            BG = android.R.drawable.btn_default;
            setTextColor(FG);
            setBackgroundResource(BG);
        } else {
            FG = Color.WHITE;
            BG = Color.BLACK;
            setTextColor(FG);
            setBackgroundColor(BG);
        }

        if (gnss.hasValidLocation()) {
            StringBuilder text = new StringBuilder();
            String locator = Maidenhead.calculateLocator(gnss.getLocation().getLatitude(), gnss.getLocation().getLongitude());
            text.append(locator).append("\n");
            // View modes: 1 is decimal degrees to six places, 2 is degrees and decimal minutes, 3
            // is degrees, minutes and seconds, and 4 is UTM. Any other value leaves only the
            // locator line.
            switch (prefs.getPrefsCoordsButtonViewMode()) {
                case 1:
                    text.append(Utils.decimalFormatter(gnss.getLocation().getLatitude(), 6)).append("°   ");
                    text.append(Utils.decimalFormatter(gnss.getLocation().getLongitude(), 6)).append("°\n");
                    break;

                case 2:
                    text.append(Utils.deg2dm(gnss.getLocation().getLatitude(), 4, "NS", false)).append("   ");
                    text.append(Utils.deg2dm(gnss.getLocation().getLongitude(), 4, "EW", false)).append("\n");
                    break;

                case 3:
                    text.append(deg2dms(gnss.getLocation().getLatitude(), "NS")).append("   ");
                    text.append(deg2dms(gnss.getLocation().getLongitude(), "EW")).append("\n");
                    break;

                case 4:
                    // ll2utm writes its results to static UTM fields, and an empty zone marks a
                    // position outside UTM coverage.
                    UTM.ll2utm(gnss.getLocation().getLatitude(), gnss.getLocation().getLongitude());
                    if (UTM.UTMZone.equals("")) {
                        text.append("Outside UTM Zone!\n");
                    } else {
                        text.append(UTM.UTMZone).append(" ").append(UTM.UTMEast).append(" ").append(UTM.UTMNorth).append("\n");
                    }
                    break;
            }
            if (gnss.getLocation().hasAltitude()) {
                // Unit 0 is metres and 1 is feet; any other value shows no altitude.
                switch (prefs.getPrefsAltitudeUnit()) {
                    case 0:
                        text.append(altitude2meters(gnss.getLocation().getAltitude()));
                        break;

                    case 1:
                        text.append(altitude2feet(gnss.getLocation().getAltitude()));
                        break;
                }
            }
            // Tag 0 tells onClick to switch the view mode instead of opening settings.
            setText(text);
            // Set location action
            setTag(0);
        } else {
            // Without a fix, getGnssStatus decides the message: waiting for a fix keeps tag 0,
            // while disabled GNSS sets tag 1 for onClick.
            if (gnss.getGnssStatus()) {
                setText("Waiting for GPS fix");
                // GPS is enabled
                setTag(0);
            } else {
                setText("GPS is disabled\nClick here to enable");
                // GPS is disabled
                setTag(1);
            }
        }
    }

    private String altitude2meters(double altitude) {
        // Truncates toward zero, so 123.9 m shows as "123 m".
        return (int) altitude + " m";
    }

    private String altitude2feet(double altitude) {
        // Converts metres to feet: 100 m / 0.3048 = 328.08, shown as "328 ft".
        altitude = altitude / 0.3048;
        return (int) altitude + " ft";
    }

    /**
     * hemispheres holds the positive hemisphere letter first, then the negative one ("NS" or
     * "EW").
     * Example: -3.5125 with "EW" gives 3° 30' 45.00" W.
     */
    private String deg2dms(double Deg, String hemispheres) {
        StringBuilder str = new StringBuilder();
        boolean minus = false;

        if (Deg < 0) {
            minus = true;
            Deg = Math.abs(Deg);
        }
        // Rounded to hundredths of a second first, so that 59.999" carries into the next minute.
        long hundredths = Math.round(Deg * 360000);
        // Splits whole hundredths of a second into degrees, minutes and seconds. 10.99999999
        // rounds to 3960000 hundredths, giving 11° 00' 00.00" instead of a seconds value of 60.
        int TD = (int) (hundredths / 360000);
        int TM = (int) (hundredths / 6000 % 60);
        double TS = (hundredths % 6000) / 100.0;
        str.append(TD).append("° ");
        // Minutes and seconds below 10 get a leading zero.
        if (TM < 10) {
            str.append("0").append(TM).append("' ");
        } else {
            str.append(TM).append("' ");
        }
        if (TS < 10) {
            str.append("0").append(Utils.decimalFormatter(TS, 2));
        } else {
            str.append(Utils.decimalFormatter(TS, 2));
        }
        str.append("\"");
        if (minus) {
            str.append(" ").append(hemispheres.charAt(1));
        } else {
            str.append(" ").append(hemispheres.charAt(0));
        }
        return str.toString();
    }
}
