package calrerio.HamGPS;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, not a test (the default test run leaves it out): runs MainActivity under
 * Robolectric with the device stand-ins, opens the drawer destination given by -Dscreen
 * (compass, target, camera, satellites, sensors, settings or about), lets the app run two seconds
 * of its clock (drawing the screen as a display would, see AppTestBase.run), writes the screen to
 * target/hamgps-SCREEN.png and prints its path. The position is -Dposition=LATITUDE,LONGITUDE.
 * A PNG needs Robolectric's native graphics (x86_64 here).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start extends AppTestBase {

    @Test
    public void startTheApp() throws Exception {
        String screen = System.getProperty("screen", "compass");
        String[] position = System.getProperty("position", "40.4461,-3.7103").split(",");
        Devices.gps(Double.parseDouble(position[0]), Double.parseDouble(position[1]));
        if (screen.equals("camera")) {
            Devices.orientation(Devices.UPRIGHT_NORTH_ACCELERATION, Devices.UPRIGHT_NORTH_MAGNETIC_FIELD);
        }
        start();                                        // runs 1.1 s of the app's clock
        open(R.id.class.getField("nav_" + screen).getInt(null));    // 0.3 s more
        run(600);

        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/hamgps-" + screen + ".png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(png);
    }
}
