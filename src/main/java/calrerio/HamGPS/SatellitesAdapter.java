/*
 * Turns each encoded sky-list string into a list row with a name, two text lines and an icon. Each
 * string holds fields joined by "·". Field 0 picks the kind of row: 0 for the Sun, 1 for the Moon,
 * anything else for a satellite. Fields 1 to 3 go straight into the three text views, and the rest
 * choose the image. For the Moon, field 4 is a phase angle mapped to one of 32 moon pictures, and
 * field 5 decides whether the picture is turned over. For a satellite, field 4 is a constellation
 * number that sets the icon's background color through the shared GNSS object.
 */
package calrerio.HamGPS;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class SatellitesAdapter extends ArrayAdapter<String> {

    /**
     * Shared GNSS object taken from the application; it is used only to color satellite icons by
     * constellation.
     */
    private final GNSS gnss;

    /**
     * Constructor for the array of satellites and astro objects
     *
     * @param context The current context. Fragment
     * @param gnssList    List of GNSS and astro objects
     */

    SatellitesAdapter(Context context,
                      ArrayList<String> gnssList) {
        // Resource id 0 is passed because getView inflates its own row layout rather than relying
        // on the ArrayAdapter default.
        super(context, 0, gnssList);
        // The cast requires the application context to be a HamGPS; any other application class
        // throws ClassCastException here, when the adapter is built.
        gnss = ((HamGPS) context.getApplicationContext()).getGnss();
    }

    /**
     * Returns a view for an object in a particular position in the GNSS / astro list
     *
     * @param position The position to display.
     */
    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Rows are recycled, so an old view may be handed back and refilled; any visual property
        // one branch sets must be reset or overwritten for the others, as the rotation and
        // background are.
        View listItemView = convertView;
        if (listItemView == null) {
            listItemView = LayoutInflater.from(getContext()).inflate(R.layout.satellites_list_item, parent, false);
        }

        TextView satelliteNameText = listItemView.findViewById(R.id.satelliteName);
        TextView satelliteSignalText = listItemView.findViewById(R.id.satelliteSignal);
        TextView satellitePositionText = listItemView.findViewById(R.id.satellitePosition);
        ImageView astroImage = listItemView.findViewById(R.id.astroImage);
        // Splitting on "·" gives the fields in the order the fragment built them. A string with
        // fewer than four fields throws ArrayIndexOutOfBoundsException below, and Moon rows need
        // six. An empty field between separators stays as an empty string, so a satellite with no
        // position text still keeps its constellation number at index 4.
        String[] item = getItem(position).split("·");
        int constellationType;

        // Fields 1 to 3 are shown exactly as built, so all text formatting happens where the
        // strings are made.
        satelliteNameText.setText(item[1]);
        satelliteSignalText.setText(item[2]);
        satellitePositionText.setText(item[3]);
        // A reused row may still hold the Moon's southern 180° turn
        astroImage.setRotation(0);
        switch (item[0]) {
            case "0": // Sun
                astroImage.setImageResource(R.drawable.sun);
                astroImage.setBackgroundColor(Color.TRANSPARENT);
                break;
            case "1": // Moon
                // Maps the phase in degrees onto 32 equal steps of 11.25°. For example, 90 gives
                // 90*32/360 = 8, so moon08. A phase of 354.375 gives 31.5, which rounds to 32 and
                // wraps by % 32 to moon00. Field 4 must parse as a float with a dot decimal, or
                // NumberFormatException is thrown.
                switch (Math.round(Float.parseFloat(item[4]) * 32 / 360) % 32) {
                    case 0:
                        astroImage.setImageResource(R.drawable.moon00);
                        break;
                    case 1:
                        astroImage.setImageResource(R.drawable.moon01);
                        break;
                    case 2:
                        astroImage.setImageResource(R.drawable.moon02);
                        break;
                    case 3:
                        astroImage.setImageResource(R.drawable.moon03);
                        break;
                    case 4:
                        astroImage.setImageResource(R.drawable.moon04);
                        break;
                    case 5:
                        astroImage.setImageResource(R.drawable.moon05);
                        break;
                    case 6:
                        astroImage.setImageResource(R.drawable.moon06);
                        break;
                    case 7:
                        astroImage.setImageResource(R.drawable.moon07);
                        break;
                    case 8:
                        astroImage.setImageResource(R.drawable.moon08);
                        break;
                    case 9:
                        astroImage.setImageResource(R.drawable.moon09);
                        break;
                    case 10:
                        astroImage.setImageResource(R.drawable.moon10);
                        break;
                    case 11:
                        astroImage.setImageResource(R.drawable.moon11);
                        break;
                    case 12:
                        astroImage.setImageResource(R.drawable.moon12);
                        break;
                    case 13:
                        astroImage.setImageResource(R.drawable.moon13);
                        break;
                    case 14:
                        astroImage.setImageResource(R.drawable.moon14);
                        break;
                    case 15:
                        astroImage.setImageResource(R.drawable.moon15);
                        break;
                    case 16:
                        astroImage.setImageResource(R.drawable.moon16);
                        break;
                    case 17:
                        astroImage.setImageResource(R.drawable.moon17);
                        break;
                    case 18:
                        astroImage.setImageResource(R.drawable.moon18);
                        break;
                    case 19:
                        astroImage.setImageResource(R.drawable.moon19);
                        break;
                    case 20:
                        astroImage.setImageResource(R.drawable.moon20);
                        break;
                    case 21:
                        astroImage.setImageResource(R.drawable.moon21);
                        break;
                    case 22:
                        astroImage.setImageResource(R.drawable.moon22);
                        break;
                    case 23:
                        astroImage.setImageResource(R.drawable.moon23);
                        break;
                    case 24:
                        astroImage.setImageResource(R.drawable.moon24);
                        break;
                    case 25:
                        astroImage.setImageResource(R.drawable.moon25);
                        break;
                    case 26:
                        astroImage.setImageResource(R.drawable.moon26);
                        break;
                    case 27:
                        astroImage.setImageResource(R.drawable.moon27);
                        break;
                    case 28:
                        astroImage.setImageResource(R.drawable.moon28);
                        break;
                    case 29:
                        astroImage.setImageResource(R.drawable.moon29);
                        break;
                    case 30:
                        astroImage.setImageResource(R.drawable.moon30);
                        break;
                    case 31:
                        astroImage.setImageResource(R.drawable.moon31);
                        break;
                    // Reached only for a negative rounded index, since % keeps the sign in Java: a
                    // phase of -10 gives round(-0.89) = -1, and -1 % 32 = -1, which falls back to
                    // moon00.
                    default:
                        astroImage.setImageResource(R.drawable.moon00);
                        break;
                }
                astroImage.setBackgroundColor(Color.TRANSPARENT);
                // Only "S" turns the image over. Every row starts upright, above the switch.
                if (item[5].equals("S"))
                    astroImage.setRotation(180);
                break;
            default: // GNSS
                // Any type other than "0" or "1" lands here, and field 4 must then be an integer
                // string, or parseInt throws.
                constellationType = Integer.parseInt(item[4]);
                astroImage.setImageResource(R.drawable.satellite);
                // The Sun and Moon get a transparent background, while the satellite icon's
                // background color shows its constellation.
                astroImage.setBackgroundColor(gnss.getConstellationColor(constellationType));
                break;
        }

        return listItemView;
    }
}
