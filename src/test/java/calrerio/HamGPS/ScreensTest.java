/*
 * Drives the Camera, Satellites and Sensors screens. Each test sets fake device inputs, starts the
 * activity, opens a drawer destination and runs the app's clock, then reads list rows or the
 * overlay. The row helper reads only child views, and the tall screen qualifier is what lets every
 * row be laid out as a child. CameraX is shut down after each test so the next one gets a new
 * provider.
 */
package calrerio.HamGPS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.camera.lifecycle.ProcessCameraProvider;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Jobs 18 to 20: the Camera, Satellites and Sensors screens, on a screen tall enough for every row. */
@Config(qualifiers = "w360dp-h1400dp")
public class ScreensTest extends AppTestBase {

    @After
    public void shutDownCameraX() throws Exception {
        ProcessCameraProvider.shutdown().get(10, TimeUnit.SECONDS);
    }

    @Test
    public void cameraBindsThePreviewAndDrawsTheOverlayAtTheCamerasScale() throws Exception {
        Devices.gps(40.4461, -3.7103);
        Devices.orientation(Devices.UPRIGHT_NORTH_ACCELERATION, Devices.UPRIGHT_NORTH_MAGNETIC_FIELD);
        start();
        CameraFragment camera = (CameraFragment) open(R.id.nav_camera);
        // Waiting on the provider future lets the fragment bind its preview before the clock runs.
        ProcessCameraProvider.getInstance(activity).get(10, TimeUnit.SECONDS);
        run(500);

        assertNull("no camera error", ShadowDialog.getLatestDialog());
        assertNotNull("preview bound", ReflectionHelpers.getField(camera, "camera"));
        ImageView overlay = activity.findViewById(R.id.cameraOverlay);
        // 6.4 mm wide sensor behind a 4 mm lens: 2·atan(0.8) = 77.32° across the longer side.
        float expected = Math.max(overlay.getWidth(), overlay.getHeight()) / (float) Math.toDegrees(2 * Math.atan(0.8));
        // Scale is the overlay's longer side in pixels divided by that field of view, which gives
        // pixels per degree.
        assertEquals(expected, (float) ReflectionHelpers.getField(camera, "Scale"), 0.01f);
        BitmapDrawable drawn = (BitmapDrawable) overlay.getDrawable();
        // The overlay bitmap is made at the view's width.
        assertEquals(overlay.getWidth(), drawn.getBitmap().getWidth());
    }

    /**
     * Rows not laid out are not children of the ListView, so they would be missed here.
     */
    private List<String> rows(int view) {
        ListView list = activity.findViewById(R.id.listview);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(view)).getText().toString());
        }
        return texts;
    }

    @Test
    public void satellitesListSunMoonAndEachSatellite() {
        Devices.gps(40.4461, -3.7103);
        start();
        open(R.id.nav_satellites);
        run(600);
        // The Sun and Moon come first, then each satellite with its constellation, number and,
        // where it applies, an in-use mark.
        assertEquals(List.of("Sun", "Moon", "GPS #5 (in use)", "GPS #13 (in use)", "GLONASS #7 (in use)",
                "Galileo #11", "BeiDou #21", "EGNOS #123"), rows(R.id.satelliteName));
        List<String> signal = rows(R.id.satelliteSignal);
        assertTrue(signal.get(0), signal.get(0).matches("Azimuth: \\d+\\.\\d{3}°"));
        assertEquals("SNR: 42.0 dB   1575.42 MHz", signal.get(2));
        // Row 6 has no carrier frequency, so only the SNR and its trailing spaces remain.
        assertEquals("SNR: 27.0 dB   ", signal.get(6));
        assertEquals("Az: 45.0°   El: 61.0", rows(R.id.satellitePosition).get(2));
        ListView list = activity.findViewById(R.id.listview);
        ImageView glonass = list.getChildAt(4).findViewById(R.id.astroImage);
        // A satellite's image background is its constellation's colour.
        assertEquals(app().getGnss().getConstellationColor(android.location.GnssStatus.CONSTELLATION_GLONASS),
                ((android.graphics.drawable.ColorDrawable) glonass.getBackground()).getColor());
        ImageView moon = list.getChildAt(1).findViewById(R.id.astroImage);
        // The phase in degrees picks one of 32 drawables: 90° gives 90·32/360 = 8, so moon08. The
        // % 32 sends 355° (31.6, which rounds to 32) back to moon00.
        int phase = Math.round(app().getAstronomer().getMoonPhase() * 32 / 360) % 32;
        assertEquals(R.drawable.moon00 + phase, shadowOf(moon.getDrawable()).getCreatedFromResId());

        Devices.gps(-33.92, 18.42);    // Cape Town: the Moon is seen turned over
        // Two seconds of the clock let the new fix reach the list before the rotation is read.
        run(2000);
        assertEquals(180, moon.getRotation(), 0);
        Devices.gps(64.15, -21.94);    // Reykjavik, in the same row
        run(2000);
        assertEquals(0, list.getChildAt(1).findViewById(R.id.astroImage).getRotation(), 0);
    }

    @Test
    public void sensorsListBatteryAndSixSensorsInTheChosenUnits() {
        // Unit choice 1 gives °F and ft/s². Both settings are stored as strings.
        settings().edit().putString("PREFS_TEMPERATURE_UNIT", "1").putString("PREFS_SPEED_UNIT", "1").commit();
        start();
        open(R.id.nav_sensors);
        run(1500);
        assertEquals(List.of("Li-ion battery (Charging)", "Accelerometer", "Magnetometer", "Light sensor",
                "Barometer", "Thermometer", "Hygrometer"), rows(R.id.sensorName));
        // The battery row leads, with voltage and charge level in its second line and current and
        // temperature in its value line.
        assertEquals("4.012 V,   76 %", rows(R.id.sensorVendor).get(0));
        assertEquals(List.of("-350 mA,   83.3 °F", "32.15 ft/s² , accuracy: high", "44.72 µT , accuracy: high",
                "321.5 lx , accuracy: high", "1013.2 mb , accuracy: high", "70.7 °F , accuracy: high",
                "45 % , accuracy: high"), rows(R.id.sensorValue));
    }

    @Test
    @Config(application = DeviceHost.WithoutWeatherSensors.class)
    public void sensorsSayWhichAreMissing() {
        start();
        open(R.id.nav_sensors);
        run(600);
        assertEquals(List.of("Barometer", "Thermometer", "Hygrometer"), rows(R.id.sensorName).subList(4, 7));
        assertEquals(List.of("No sensor available", "No sensor available", "No sensor available"),
                rows(R.id.sensorVendor).subList(4, 7));
    }
}
