package calrerio.HamGPS;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/*
  Custom adapter used on the targets list. It is configured for "just typical usage".
 */
public class TargetAdapter extends ArrayAdapter<String> {
    /**
     * These must match the speed unit values stored by Prefs. The same setting also picks the
     * distance unit below.
     */
    private static final int SPEED_KMH = 0;
    private static final int SPEED_MPH = 1;
    private static final int SPEED_KNOTS = 2;

    private final Prefs prefs;
    private final GNSS gnss;
    private final DeviceSensors sensors;
    /**
     * Kept for reading the screen rotation when the sensor heading is used.
     */
    private final Context context;

    /**
     * The application context must be a HamGPS instance, or the cast below throws.
     */
    TargetAdapter(Context context, ArrayList<String> targets) {
        super(context, 0, targets);
        this.context = context;

        HamGPS hamgps = (HamGPS)context.getApplicationContext();
        prefs = hamgps.getPrefs();
        gnss = hamgps.getGnss();
        sensors = hamgps.getSensors();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        String targetString = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        View rowView;
        if (convertView == null) {
            rowView = LayoutInflater.from(getContext()).inflate(R.layout.target_list_item, parent, false);
        }else{
            rowView = convertView;
        }
        // Lookup view for data population
        TextView targetNameView = rowView.findViewById(R.id.targetName);
        TextView targetGridView = rowView.findViewById(R.id.targetLocator);
        TextView distanceView = rowView.findViewById(R.id.targetDistance);
        ImageView imageView = rowView.findViewById(R.id.list_image);

        // Populate the data into the template view using the data object
        String []fields = targetString.split("=");
        // Items must look like "name=locator". An item without '=' has no index 1 and throws on
        // the next line. Only the first two parts are used.
        targetNameView.setText(fields[0]);
        targetGridView.setText(fields[1]);

        // Calculate distance to remote station if we have a fix.
        if(gnss.hasValidLocation()){
            // distanceBetween writes the distance in metres to [0], the initial bearing in degrees
            // (-180 to 180) to [1] and the final bearing to [2].
            float[] results = new float[3];
            // Get longitude and latitude for target.
            double targetLongitude = Maidenhead.getLongitude(fields[1]);
            // Location.distanceBetween takes latitude before longitude, so targetLatitude is passed
            // before targetLongitude.
            double targetLatitude = Maidenhead.getLatitude(fields[1]);

            // Get distance results and bearing to remote target.
            Location.distanceBetween(gnss.getLocation().getLatitude(), gnss.getLocation().getLongitude(), targetLatitude, targetLongitude, results);

            // Prepare distances resulting string using current user preferences in units.
            String cumul = "";
            // An unknown unit leaves the distance empty, so the text starts with " at ".
            switch(prefs.getPrefsSpeedUnit()){
                // KM/H
                case SPEED_KMH:
                    cumul += intelligentDistance2km(results[0]);
                    break;
                // MPH
                case SPEED_MPH:
                    cumul += intelligentDistance2mi(results[0]);
                    break;
                // KNOTS
                case SPEED_KNOTS:
                    cumul += intelligentDistance2kn(results[0]);
                    break;
            }
            // The text shows the bearing from the fix to the target. Only the compass image below
            // is turned by the heading.
            cumul += " at " + (int) DMath.rev(results[1]) + "°";

            // Calculate bearing to remote target taking in consideration user preferences.
            float bearing = results[1];
            if(!prefs.getPrefsDisableBearing()){
                // Location.getBearing returns 0.0 when the fix has no bearing, so when standing
                // still the image acts as if heading north.
                if(prefs.getPrefsUseGpsBearing()){
                    // User wants to use GPS bearing.
                    // NOTE: This only works when we are traveling. Usually only moving vehicles,
                    // but also users walking and fast enough to be detected by the GPS unit.
                    bearing -= gnss.getLocation().getBearing();
                }else{
                    // User wants to use sensors: device bearing plus magnetic declination,
                    // converted to degrees, plus the screen rotation in degrees.
                    bearing -= (float) (Math.toDegrees(sensors.getDeviceBearing() + gnss.getMagneticDeclination()) + (float) Math.toDegrees(sensors.getDeviceRotation(context)));
                }
            }

            // Make sure we don't have values below 0 or above 360.
            bearing = (float) DMath.rev(bearing);

            // Pick the compass image for the bearing, in 10 degree steps.
            switch((int) Math.round(bearing / 10.0) % 36) {
                // Rounding to the nearest 10 degrees. For example, 123 gives 12, so compass_120 is
                // used. 355 rounds to 36, which % 36 turns into 0, so it uses compass_0.
                case 0:
                    imageView.setImageResource(R.drawable.compass_0);
                    break;
                case 1:
                    imageView.setImageResource(R.drawable.compass_10);
                    break;
                case 2:
                    imageView.setImageResource(R.drawable.compass_20);
                    break;
                case 3:
                    imageView.setImageResource(R.drawable.compass_30);
                    break;
                case 4:
                    imageView.setImageResource(R.drawable.compass_40);
                    break;
                case 5:
                    imageView.setImageResource(R.drawable.compass_50);
                    break;
                case 6:
                    imageView.setImageResource(R.drawable.compass_60);
                    break;
                case 7:
                    imageView.setImageResource(R.drawable.compass_70);
                    break;
                case 8:
                    imageView.setImageResource(R.drawable.compass_80);
                    break;
                case 9:
                    imageView.setImageResource(R.drawable.compass_90);
                    break;
                case 10:
                    imageView.setImageResource(R.drawable.compass_100);
                    break;
                case 11:
                    imageView.setImageResource(R.drawable.compass_110);
                    break;
                case 12:
                    imageView.setImageResource(R.drawable.compass_120);
                    break;
                case 13:
                    imageView.setImageResource(R.drawable.compass_130);
                    break;
                case 14:
                    imageView.setImageResource(R.drawable.compass_140);
                    break;
                case 15:
                    imageView.setImageResource(R.drawable.compass_150);
                    break;
                case 16:
                    imageView.setImageResource(R.drawable.compass_160);
                    break;
                case 17:
                    imageView.setImageResource(R.drawable.compass_170);
                    break;
                case 18:
                    imageView.setImageResource(R.drawable.compass_180);
                    break;
                case 19:
                    imageView.setImageResource(R.drawable.compass_190);
                    break;
                case 20:
                    imageView.setImageResource(R.drawable.compass_200);
                    break;
                case 21:
                    imageView.setImageResource(R.drawable.compass_210);
                    break;
                case 22:
                    imageView.setImageResource(R.drawable.compass_220);
                    break;
                case 23:
                    imageView.setImageResource(R.drawable.compass_230);
                    break;
                case 24:
                    imageView.setImageResource(R.drawable.compass_240);
                    break;
                case 25:
                    imageView.setImageResource(R.drawable.compass_250);
                    break;
                case 26:
                    imageView.setImageResource(R.drawable.compass_260);
                    break;
                case 27:
                    imageView.setImageResource(R.drawable.compass_270);
                    break;
                case 28:
                    imageView.setImageResource(R.drawable.compass_280);
                    break;
                case 29:
                    imageView.setImageResource(R.drawable.compass_290);
                    break;
                case 30:
                    imageView.setImageResource(R.drawable.compass_300);
                    break;
                case 31:
                    imageView.setImageResource(R.drawable.compass_310);
                    break;
                case 32:
                    imageView.setImageResource(R.drawable.compass_320);
                    break;
                case 33:
                    imageView.setImageResource(R.drawable.compass_330);
                    break;
                case 34:
                    imageView.setImageResource(R.drawable.compass_340);
                    break;
                case 35:
                    imageView.setImageResource(R.drawable.compass_350);
                    break;
            }

            // Show distance on screen
            distanceView.setText(cumul);
        }else{
            // Without a fix no distance can be computed, so the plain compass is shown.
            distanceView.setText("(no GPS fix)");
            imageView.setImageResource(R.drawable.compass_base);
        }

        // Return the completed view to render on screen
        return rowView;
    }

    // Good values to show what distance units to show depending on how far are we from the target.
    private String intelligentDistance2km(double meters){
        // Below 1000 m the text shows whole metres. Below 10 km it shows tenths of a km,
        // truncated: 4567 m shows as 4.5 km. Above that it shows whole km: 12345 m shows as 12 km.
        if(meters < 1000.0d){
            return (int) meters + " m";
        }
        if(meters < 10000.0d){
            return (int) (meters/100.0) / 10.0 + " km";
        }
        return (int) (meters/1000.0) + " km";
    }

    private String intelligentDistance2mi(double meters){
        // 1609.344 m per statute mile. Below 1 mi three decimals are kept, truncated, so 800 m
        // shows as 0.497 mi. Below 10 mi one decimal is kept. Above that whole miles are shown.
        double MILE = 1609.344;
        double miles;
        miles = (meters / MILE);
        if(miles < 1){
            return (int) (miles * 1000)/1000.0 + " mi";
        }
        if(miles < 10){
            return (int) (miles * 10)/10.0 + " mi";
        }
        return (int)miles + " mi";
    }

    private String intelligentDistance2kn(double meters){
        // 1852 m per nautical mile. The division is still floating point because meters is a
        // double. For example, 5000 m gives 2.699, which shows as 2.6 nm.
        int NAUT_MILE = 1852;
        double miles;
        miles = (meters / NAUT_MILE);
        if(miles < 1){
            return (int) (miles * 1000)/1000.0 + " nm";
        }
        if(miles < 10){
            return (int) (miles * 10)/10.0 + " nm";
        }
        return (int)miles + " nm";
    }

}
