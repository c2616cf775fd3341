package calrerio.HamGPS;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start, not a test (the default test run leaves it out): runs MainActivity under
 * Robolectric with the device stand-ins, opens the drawer destination given by -Dscreen
 * (compass, target, camera, satellites, sensors, settings or about), lets the app run two seconds
 * of its clock, writes the screen to target/hamgps-SCREEN.png and prints its path. The position
 * is -Dposition=LATITUDE,LONGITUDE. A PNG needs Robolectric's native graphics (x86_64 here).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        String screen = System.getProperty("screen", "compass");
        String[] position = System.getProperty("position", "40.4461,-3.7103").split(",");
        Devices.gps(Double.parseDouble(position[0]), Double.parseDouble(position[1]));
        if (screen.equals("camera")) {
            Devices.orientation(Devices.UPRIGHT_NORTH_ACCELERATION, Devices.UPRIGHT_NORTH_MAGNETIC_FIELD);
        }

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView drawer = activity.findViewById(R.id.nav_compass);
        drawer.getMenu().performIdentifierAction(R.id.class.getField("nav_" + screen).getInt(null), 0);
        // Robolectric draws no frames by itself: the screen is drawn ten times a second, as a
        // display would, so that views that read their data in onDraw see it.
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        for (int frame = 0; frame < 20; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            bitmap.eraseColor(0);
            window.draw(new Canvas(bitmap));
        }
        File png = new File("target/hamgps-" + screen + ".png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(png);
    }
}
