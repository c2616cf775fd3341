/*
 * Builds the rows of a fixed list of seven readings shown in a list view: position 0 is the
 * battery, then accelerometer, magnetometer, light, pressure, ambient temperature and humidity, in
 * that order. getView never reads the row strings, so only the position picks what a row shows.
 * Each call reads the latest values from the application-wide DeviceSensors object and the unit
 * choices from Prefs. It then formats them into the row's name, vendor and value text views and
 * sets its icon. The private helpers turn accuracy codes and unit conversions into display
 * strings.
 */
package calrerio.HamGPS;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

/*
  Custom adapter used on presentation of device sensor data.
 */
public class SensorsAdapter extends ArrayAdapter<String> {
    /**
     * Shared object taken from the application, not a copy, so each redraw of the list shows
     * whatever values it holds at that moment.
     */
    private final DeviceSensors sensors;
    private final Prefs prefs;

    /**
     * The application object behind the context must be HamGPS, or the cast throws
     * ClassCastException. The layout id passed to the superclass is 0 because getView inflates its
     * own row layout, and rows only supplies the number of rows.
     */
    SensorsAdapter(Context context, ArrayList<String> rows) {
        super(context, 0, rows);

        // Initialize the class internal variables for easier access.
        HamGPS hamgps = (HamGPS)context.getApplicationContext();
        sensors = hamgps.getSensors();
        prefs = hamgps.getPrefs();
    }

    /**
     * Each position's branch sets the icon and all three texts in both its present and absent
     * cases, so a recycled row keeps nothing from the position it last showed.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Check if we are using a recycled view.
        if (convertView == null) {
            // No recycled view to use, inflate a new layout.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.sensor_list_item, parent, false);
        }

        // Lookup view for data population.
        TextView sensorName = convertView.findViewById(R.id.sensorName);
        TextView sensorVendor = convertView.findViewById(R.id.sensorVendor);
        TextView sensorValue = convertView.findViewById(R.id.sensorValue);
        ImageView sensorImage = convertView.findViewById(R.id.sensorImage);

        // One builder is reused for each text in a row, and setLength(0) empties it before each
        // new text is built.
        StringBuilder txtValue = new StringBuilder();

        switch(position){
            case 0:
                sensorImage.setImageResource(R.drawable.battery);
                if(sensors.getBatteryIsPresent()) {
                    txtValue.setLength(0);
                    txtValue.append(sensors.getBatteryTechnology()).append(" battery");
                    if(sensors.getBatteryIsCharging()) txtValue.append(" (Charging)");
                    sensorName.setText(txtValue.toString());
                    // Show the battery voltage with 3 decimals.
                    txtValue.setLength(0);
                    // Locale.US keeps a dot as the decimal separator whatever the device language
                    // is, so 4.2 volts with 87 percent becomes "4.200 V,   87 %".
                    txtValue.append(String.format(Locale.US, "%.3f", sensors.getBatteryVoltage())).append(" V,   ");
                    txtValue.append(sensors.getBatteryPercentage()).append(" %");
                    sensorVendor.setText(txtValue.toString());
                    // Current is only shown when the device reports it.
                    txtValue.setLength(0);
                    // A current of 0 is read as not reported and left out, so a real zero reading
                    // is hidden as well.
                    int current = sensors.getBatteryCurrent();
                    if (current != 0)
                        txtValue.append(current).append(" mA,   ");
                    // Temperature unit 0 selects Celsius and 1 selects Fahrenheit. Any other value
                    // leaves the text with only the current part, or empty.
                    switch (prefs.getPrefsTemperatureUnits()) {
                        case 0:
                            txtValue.append(temperature2celsius(sensors.getBatteryTemperature()));
                            break;
                        case 1:
                            txtValue.append(temperature2fahrenheit(sensors.getBatteryTemperature()));
                            break;
                    }
                    sensorValue.setText(txtValue.toString());
                }else{
                    sensorName.setText("Battery");
                    sensorVendor.setText("No battery available");
                    sensorValue.setText("");
                }
                break;
            case 1:
                sensorImage.setImageResource(R.drawable.accelerometer);
                if(sensors.getSensorIsPresent(Sensor.TYPE_ACCELEROMETER)) {
                    txtValue.setLength(0);
                    sensorName.setText(sensors.getSensorType(Sensor.TYPE_ACCELEROMETER));
                    sensorVendor.setText(sensors.getSensorVendor(Sensor.TYPE_ACCELEROMETER));
                    // To show the total acceleration felt, we need to calculate the length of the
                    // 3-axis vector. Android returns the accelerometer sensor in m/s^2 by default.
                    float[]values = sensors.getSensorValues(Sensor.TYPE_ACCELEROMETER); // X, Y and Z axes
                    // Magnitude of the X, Y, Z vector, so the value does not depend on how the
                    // device is held. A device lying flat reading (0, 0, 9.81) gives 9.81, and (3,
                    // 4, 0) gives 5.
                    float gravity = (float) Math.sqrt(values[0] * values[0] + values[1] * values[1] + values[2] * values[2]);
                    // Speed unit 0 shows metric, while 1 and 2 both show feet. Any other value
                    // puts nothing before the accuracy text.
                    switch (prefs.getPrefsSpeedUnit()) {
                        case 0:
                            txtValue.append(gravity2meters(gravity));
                            break;
                        case 1:
                        case 2:
                            txtValue.append(gravity2feet(gravity));
                            break;
                    }
                    txtValue.append(" , accuracy: ").append(accuracyToText(sensors.getSensorAccuracy(Sensor.TYPE_ACCELEROMETER)));
                    sensorValue.setText(txtValue.toString());
                }else{
                    sensorName.setText("Accelerometer");
                    sensorVendor.setText("No sensor available");
                    sensorValue.setText("");
                }
                break;
            case 2:
                sensorImage.setImageResource(R.drawable.magnetometer);
                if(sensors.getSensorIsPresent(Sensor.TYPE_MAGNETIC_FIELD)) {
                    txtValue.setLength(0);
                    sensorName.setText(sensors.getSensorType(Sensor.TYPE_MAGNETIC_FIELD));
                    sensorVendor.setText(sensors.getSensorVendor(Sensor.TYPE_MAGNETIC_FIELD));
                    // To show the total magnetism, we need to calculate the length of the
                    // 3-axis vector. Android returns the magnetometer sensor in uT by default.
                    float[]values = sensors.getSensorValues(Sensor.TYPE_MAGNETIC_FIELD); // X, Y and Z axes
                    // Same vector length as the accelerometer: (30, 0, -40) gives 50.00 µT.
                    float microtesla = (float) Math.sqrt(values[0] * values[0] + values[1] * values[1] + values[2] * values[2]);
                    // Format to 2 decimals.
                    txtValue.append(String.format(Locale.US, "%.2f", microtesla)).append(" \u00b5T");
                    txtValue.append(" , accuracy: ").append(accuracyToText(sensors.getSensorAccuracy(Sensor.TYPE_MAGNETIC_FIELD)));
                    sensorValue.setText(txtValue.toString());
                }else{
                    sensorName.setText("Magnetometer");
                    sensorVendor.setText("No sensor available");
                    sensorValue.setText("");
                }
                break;
            case 3:
                sensorImage.setImageResource(R.drawable.luxometer);
                // Light, pressure and humidity use only values[0], because these sensors report a
                // single value.
                if(sensors.getSensorIsPresent(Sensor.TYPE_LIGHT)) {
                    txtValue.setLength(0);
                    sensorName.setText(sensors.getSensorType(Sensor.TYPE_LIGHT));
                    sensorVendor.setText(sensors.getSensorVendor(Sensor.TYPE_LIGHT));
                    // values[0] luminance in LUX units. Android returns the luxometer sensor in lx by default.
                    float[]values = sensors.getSensorValues(Sensor.TYPE_LIGHT); // Only 1 axis
                    // Format to 1 decimal.
                    txtValue.append(String.format(Locale.US, "%.1f", values[0])).append(" lx");
                    txtValue.append(" , accuracy: ").append(accuracyToText(sensors.getSensorAccuracy(Sensor.TYPE_LIGHT)));
                    sensorValue.setText(txtValue.toString());
                }else{
                    sensorName.setText("Luxometer");
                    sensorVendor.setText("No sensor available");
                    sensorValue.setText("");
                }
                break;
            case 4:
                sensorImage.setImageResource(R.drawable.barometer);
                if(sensors.getSensorIsPresent(Sensor.TYPE_PRESSURE)) {
                    txtValue.setLength(0);
                    sensorName.setText(sensors.getSensorType(Sensor.TYPE_PRESSURE));
                    sensorVendor.setText(sensors.getSensorVendor(Sensor.TYPE_PRESSURE));
                    // values[0] pressure in milibars units. Android returns the barometer sensor in mb by default.
                    float[]values = sensors.getSensorValues(Sensor.TYPE_PRESSURE); // Only 1 axis
                    // Format to 1 decimal.
                    txtValue.append(String.format(Locale.US, "%.1f", values[0])).append(" mb");
                    txtValue.append(" , accuracy: ").append(accuracyToText(sensors.getSensorAccuracy(Sensor.TYPE_PRESSURE)));
                    sensorValue.setText(txtValue.toString());
                }else{
                    sensorName.setText("Barometer");
                    sensorVendor.setText("No sensor available");
                    sensorValue.setText("");
                }
                break;
            case 5:
                sensorImage.setImageResource(R.drawable.thermometer);
                if(sensors.getSensorIsPresent(Sensor.TYPE_AMBIENT_TEMPERATURE)) {
                    txtValue.setLength(0);
                    sensorName.setText(sensors.getSensorType(Sensor.TYPE_AMBIENT_TEMPERATURE));
                    sensorVendor.setText(sensors.getSensorVendor(Sensor.TYPE_AMBIENT_TEMPERATURE));
                    // values[0] temperature in celsius units. Android returns the thermometer sensor in centigrades by default.
                    switch (prefs.getPrefsTemperatureUnits()) {
                        case 0:
                            // The reading is fetched separately in each unit branch, and only
                            // element 0 is used.
                            txtValue.append(temperature2celsius(sensors.getSensorValues(Sensor.TYPE_AMBIENT_TEMPERATURE)[0]));
                            break;
                        case 1:
                            txtValue.append(temperature2fahrenheit(sensors.getSensorValues(Sensor.TYPE_AMBIENT_TEMPERATURE)[0]));
                            break;
                    }
                    txtValue.append(" , accuracy: ").append(accuracyToText(sensors.getSensorAccuracy(Sensor.TYPE_AMBIENT_TEMPERATURE)));
                    sensorValue.setText(txtValue.toString());
                }else{
                    sensorName.setText("Thermometer");
                    sensorVendor.setText("No sensor available");
                    sensorValue.setText("");
                }
                break;
            case 6:
                sensorImage.setImageResource(R.drawable.hygrometer);
                // The humidity value is cast to int, which truncates rather than rounds, so 45.9
                // shows as "45 %".
                if(sensors.getSensorIsPresent(Sensor.TYPE_RELATIVE_HUMIDITY)) {
                    txtValue.setLength(0);
                    sensorName.setText(sensors.getSensorType(Sensor.TYPE_RELATIVE_HUMIDITY));
                    sensorVendor.setText(sensors.getSensorVendor(Sensor.TYPE_RELATIVE_HUMIDITY));
                    // values[0] humidity in percent units. Android returns the hygrometer sensor in % by default.
                    float[]values = sensors.getSensorValues(Sensor.TYPE_RELATIVE_HUMIDITY); // Only 1 axis
                    // Format to integer units.
                    txtValue.append((int) values[0]).append(" %");
                    txtValue.append(" , accuracy: ").append(accuracyToText(sensors.getSensorAccuracy(Sensor.TYPE_RELATIVE_HUMIDITY)));
                    sensorValue.setText(txtValue.toString());
                }else{
                    sensorName.setText("Hygrometer");
                    sensorVendor.setText("No sensor available");
                    sensorValue.setText("");
                }
                break;
        }

        // This may be the recycled view passed in, now refilled, or a freshly inflated one.
        return convertView;
    }

    // We will convert the accuracy values returned by the sensors to understandable text.
    private String accuracyToText(int value){
        // Only the LOW, MEDIUM and HIGH constants get their own word. Every other code, including
        // SENSOR_STATUS_UNRELIABLE, shows as "unreliable".
        switch(value){
            case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
                return "low";
            case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
                return "medium";
            case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
                return "high";
            default:
                return "unreliable";
        }
    }

    // Format for metric/imperial conversion of Accelerometro and Gravimeter values.
    private String gravity2meters(float _meters){
        // The input is already in m/s², so this only rounds it to two decimals and adds the unit.
        return String.format(Locale.US, "%.2f", _meters) + " m/s²";
    }
    private String gravity2feet(float _meters){
        // Divides by 0.3048 metres per foot, so 9.81 m/s² becomes 32.19 ft/s².
        double feet = _meters / 0.3048;
        return String.format(Locale.US, "%.2f", feet) + " ft/s²";
    }

    // Adds the degree symbol before units.
    private String temperature2celsius(float _centigrades){
        // Only formats the value to one decimal, since the input is already in Celsius. 21.349
        // shows as "21.3 °C".
        return String.format(Locale.US, "%.1f", _centigrades) + " °C";
    }
    private String temperature2fahrenheit(float _centigrades){
        // Standard Celsius to Fahrenheit formula: 25 gives 25 × 9 / 5 + 32 = 77.0 °F, and -40
        // stays -40.0.
        double fahrenheit = _centigrades * 9.0f / 5.0 + 32.0;
        return String.format(Locale.US, "%.1f", fahrenheit) + " °F";
    }
}
