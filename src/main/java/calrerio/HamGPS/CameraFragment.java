/*
 * Shows the back camera's live preview through CameraX and paints a sky overlay on top of it that
 * is rebuilt from scratch on a main-thread timer while the fragment is resumed. Each tick draws
 * onto a new bitmap: the canvas is turned against the device roll, then the sun, moon, GNSS
 * satellites, cardinal points, targets and crosshair are placed. azeltoxy does the placing. It
 * measures the angle and bearing from where the camera points to each object and turns them into a
 * pixel offset using Scale. Scale (pixels per degree) is set only after the camera binds.
 * satRadius, which sizes every marker circle, comes from text metrics in onViewCreated.
 */
package calrerio.HamGPS;

import static java.lang.Math.pow;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.hardware.camera2.CameraCharacteristics;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SizeF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.camera.camera2.interop.Camera2CameraInfo;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.common.util.concurrent.ListenableFuture;

import calrerio.HamGPS.databinding.CameraFragmentBinding;

import java.util.Locale;
import java.util.concurrent.ExecutionException;

public class CameraFragment extends Fragment {
    private Astronomer astronomer;

    // Timer
    public static int UI_UPDATE_INTERVAL = 67;

    /**
     * Set only in the camera listener, either from the lens field of view or to the fallback of
     * 25. Until then it keeps its default of 0.
     */
    private float Scale; // pixels per degree

    private CameraFragmentBinding binding;
    private Prefs prefs;
    private GNSS gnss;
    private ProcessCameraProvider cameraProvider;
    private Camera camera;
    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    private PreviewView previewView;
    private ImageView cameraOverlay;
    /**
     * Radius in pixels of every marker circle; all of them share this one value.
     */
    private float satRadius;
    /**
     * Checked by timerRunnable before it reposts itself, so stopUiTimer ends the loop even if a
     * tick is already running.
     */
    private boolean isRunning = false;
    private DeviceSensors sensors;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = CameraFragmentBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        HamGPS app = (HamGPS) requireActivity().getApplicationContext();

        // Link to global variables
        prefs = app.getPrefs();
        gnss = app.getGnss();
        sensors = app.getSensors();
        astronomer = app.getAstronomer();

        previewView = view.findViewById(R.id.previewView);
        cameraOverlay = view.findViewById(R.id.cameraOverlay);

        // The listener runs on the main executor once the provider is ready. bindPreview must come
        // before computeCameraAngles, because it sets the camera field that computeCameraAngles
        // reads.
        cameraProviderFuture = ProcessCameraProvider.getInstance(requireActivity());
        cameraProviderFuture.addListener(() -> {
                    try {
                        cameraProvider = cameraProviderFuture.get();
                        bindPreview(cameraProvider);
                        computeCameraAngles(camera);
                    } catch (ExecutionException | InterruptedException e) {
                        Utils.showMessage(requireActivity(), R.drawable.ic_dialog_error, "HamGPS Error", "Error starting camera");
                        Scale = 25; // fallback scale
                    }
                },
                ContextCompat.getMainExecutor(requireActivity()));

        // Compute widget geometry
        Paint paint = new Paint();
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.camera_preview_textSize));
        float w = paint.measureText("X");
        float h = paint.getTextSize();
        // The radius is the hypotenuse of one character width and half the text height. For
        // example, w = 20 and h = 30 give sqrt(400 + 225) = 25 px.
        satRadius = (float) Math.sqrt(pow(w, 2) + pow(h / 2, 2));
    }

    /**
     * Binds a back-facing preview only, with no image capture or analysis use case, and stores the
     * resulting Camera in the camera field.
     */
    @SuppressLint("UnsafeOptInUsageError")
    void bindPreview(@NonNull ProcessCameraProvider cameraProvider) {
        Preview preview = new Preview.Builder()
                .build();

        CameraSelector cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                .build();

        preview.setSurfaceProvider(previewView.getSurfaceProvider());
        // Binding to this fragment as lifecycle owner lets CameraX start and stop the preview
        // along with the fragment.
        camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view binding once the view is gone, so it is not used after destruction.
        binding = null;
    }

    private final Handler timerHandler = new Handler(Looper.getMainLooper());
    private final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            if (isRunning) {
                // A fresh bitmap the size of the overlay view is made each tick, so nothing from
                // the previous frame carries over.
                if (cameraOverlay != null) {
                    // Create a bitmap to draw on
                    Bitmap bitmap = Bitmap.createBitmap(cameraOverlay.getWidth(), cameraOverlay.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);

                    // Draw a transparent background
                    canvas.drawColor(Color.TRANSPARENT);

                    drawOverlay(canvas);

                    // Replaces the previous frame's bitmap in the overlay view.
                    cameraOverlay.setImageBitmap(bitmap);
                }

                // Update timer
                timerHandler.postDelayed(this, UI_UPDATE_INTERVAL);
            }
        }
    };

    private void startUiTimer() {
        isRunning = true;
        timerHandler.postDelayed(timerRunnable, UI_UPDATE_INTERVAL);
    }

    private void stopUiTimer() {
        isRunning = false;
        // Also drops any pending post, so nothing runs while the fragment is paused.
        timerHandler.removeCallbacks(timerRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume the timer when the fragment is in the foreground
        startUiTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause the timer when the fragment is not in the foreground
        stopUiTimer();
    }

    /**
     * The field of view is 2·atan(sensorSize / 2 / focalLength), using the first listed focal
     * length. For a 6.4 mm wide sensor and 4.8 mm lens, that is 2·atan(0.667) ≈ 67.4°.
     */
    private void computeCameraAngles(Camera camera) {
        CameraCharacteristics characteristics = Camera2CameraInfo.extractCameraCharacteristics(camera.getCameraInfo());
        SizeF physicalSize = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
        float[] focalLengths = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);

        // Scale the overlay by the widest field of view

        if ((physicalSize == null) || (focalLengths == null)) {
            Utils.showMessage(requireActivity(), R.drawable.ic_dialog_error, "HamGPS Error", "Error reading camera properties");
            Scale = 25; // fallback scale
        }
        else {
            float horizontalFOV = (float) Math.toDegrees(2 * Math.atan(physicalSize.getWidth() / 2 / focalLengths[0]));
            float verticalFOV = (float) Math.toDegrees(2 * Math.atan(physicalSize.getHeight() / 2 / focalLengths[0]));

            // Pairs the longest overlay side with the wider field of view, whatever the
            // orientation. For example, a 2340 px side over 67.4° gives about 34.7 px per degree.
            Scale = Math.max((float) cameraOverlay.getWidth(), (float) cameraOverlay.getHeight()) / Math.max(horizontalFOV, verticalFOV);
        }
    }

    /**
     * Everything is drawn inside one save/restore on a canvas rotated by the negative of roll plus
     * display rotation, so markers stay level with the horizon. Later calls paint on top of
     * earlier ones, so the crosshair sits above the targets, which sit above the satellites.
     */
    private void drawOverlay(Canvas canvas) {
        float cx = (float) canvas.getWidth() / 2;
        float cy = (float) canvas.getHeight() / 2;
        // The sensor values are radians, added before they are converted to degrees.
        float deviceAroundZRotation = -(float) Math.toDegrees(sensors.getCameraRoll() + sensors.getDeviceRotation(requireActivity()));

        canvas.save();
        canvas.rotate(deviceAroundZRotation, cx, cy);

        // Draw all fixed sprites relative to the center of the canvas
        if (prefs.getPrefsDisplayAstro()) {
            if (astronomer.hasData()) {
                drawSun(canvas);
                drawMoon(canvas);
            }
        }

        if (prefs.getPrefsDisplaySatellites()) {
            drawAllSatellites(canvas);
        }

        drawCardinalPoints(canvas);

        // Check if we have a current location
        if (gnss.hasValidLocation()) {
            // Check if we have a target
            if (!prefs.getPrefsTargetLocator().equals("")) {
                // Draw "current" target
                drawCurrentTarget(canvas);
            } else {
                // Check if we want to see all targets
                if (prefs.getPrefsCamDisplayAllTargets()) drawAllTargets(canvas);
            }
        } else {
            // Show a notice when there is no GPS fix
            Paint paint = new Paint();
            paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.camera_preview_textSize));
            // ascent() is negative, so the baseline ends up 2·Scale plus one text height above the
            // center. With Scale 30 and ascent -28, that is cy - 88.
            drawStrokedText(canvas, "No GPS fix", cx, cy - (2 * Scale - paint.ascent()), 0.0f);
        }

        if (prefs.getPrefsCamDisplayCrosshair()) drawCrossHair(canvas);  // draw crosshair and pointing parameters

        canvas.restore();
    }

    private void drawSun(Canvas canvas) {
        // The astronomer gives angles in radians, while drawSatellite expects degrees.
        drawSatellite(canvas, "S", (float) Math.toDegrees(astronomer.getSunAzimuth()), (float) Math.toDegrees(astronomer.getSunElevation()), Color.BLACK, Color.YELLOW);
    }

    private void drawMoon(Canvas canvas) {
        drawSatellite(canvas, "M", (float) Math.toDegrees(astronomer.getMoonAzimuth()), (float) Math.toDegrees(astronomer.getMoonElevation()), Color.BLACK, Color.WHITE);
    }

    private void drawAllSatellites(Canvas canvas) {
        // Check we have fresh satellite info
        if (gnss.hasSatelliteData()) {
            // Iterate array and draw
            for (int i = 0; i < gnss.getGpsSatellites().getSatelliteCount(); i++) {
                // Skips satellites with no signal (Cn0 of 0 or less) and any that report an
                // azimuth or elevation of exactly 0.
                if ((gnss.getGpsSatellites().getCn0DbHz(i) > 0) && (gnss.getGpsSatellites().getAzimuthDegrees(i) != 0.0) && (gnss.getGpsSatellites().getElevationDegrees(i) != 0.0)) {
                    // Satellites used in the position fix get white labels, and the rest get
                    // black.
                    int textColor = (gnss.getGpsSatellites().usedInFix(i)) ? Color.WHITE : Color.BLACK;

                    drawSatellite(canvas, Integer.toString(gnss.getGpsSatellites().getSvid(i)), gnss.getGpsSatellites().getAzimuthDegrees(i), gnss.getGpsSatellites().getElevationDegrees(i), textColor, gnss.getConstellationColor(gnss.getGpsSatellites().getConstellationType(i)));
                }
            }
        }
    }

    /**
     * Compass points sit on the horizon (elevation 0), Z at elevation 90 and n at elevation -90.
     * Each one shows only when it is within 45° of where the camera points.
     */
    private void drawCardinalPoints(Canvas canvas) {
        drawSatellite(canvas, "N", 0.0f, 0.0f, Color.WHITE, 0xFF8ACDF4);
        drawSatellite(canvas, "E", 90.0f, 0.0f, Color.WHITE, 0xFF8ACDF4);
        drawSatellite(canvas, "S", 180.0f, 0.0f, Color.WHITE, 0xFF8ACDF4);
        drawSatellite(canvas, "W", 270.0f, 0.0f, Color.WHITE, 0xFF8ACDF4);
        drawSatellite(canvas, "Z", 0.0f, 90.0f, Color.WHITE, 0xFF8ACDF4);
        drawSatellite(canvas, "n", 0.0f, -90.0f, Color.WHITE, 0xFF8ACDF4);
    }

    /**
     * The target's bearing comes from the current GPS position. The label is the target name only
     * when names are enabled and the name is not empty; otherwise it is the locator.
     */
    private void drawCurrentTarget(Canvas canvas) {
        // Calculate bearing
        float[] result = new float[2];
        Location.distanceBetween(gnss.getLocation().getLatitude(), gnss.getLocation().getLongitude(), prefs.getPrefsTargetLatitude(), prefs.getPrefsTargetLongitude(), result);
        // result[1] is the initial bearing in degrees, from -180 to 180, measured from north.
        float bearing = result[1];

        if (prefs.getPrefsDisplayTargetName()) {
            if (prefs.getPrefsTargetName().equals("")) {
                drawTarget(canvas, prefs.getPrefsTargetLocator(), bearing, 0.0f);
            } else {
                drawTarget(canvas, prefs.getPrefsTargetName(), bearing, 0.0f);
            }
        } else {
            drawTarget(canvas, prefs.getPrefsTargetLocator(), bearing, 0.0f);
        }
        if (prefs.getPrefsCamDisplayHelpingArrow()) {
            // Camera pitch "up" (elevation) in degrees
            double cameraPitch = Math.toDegrees(sensors.getCameraElevation());

            // The same trick as azeltoxy is used here. Camera elevation and true azimuth act as
            // latitude and longitude, and the target is taken at elevation 0 on its bearing.
            // result[0] then measures how far the target is from the view center.
            Location.distanceBetween(cameraPitch, Math.toDegrees(sensors.getCameraAzimuth() + gnss.getMagneticDeclination()), 0.0d, bearing, result);
            // Converts metres to degrees over a 40,000 km circumference. For example, 1,111,111 m
            // gives 10°.
            float angle = (float) (result[0] * 360.0 / 40000000);

            // Skip drawing if angle less than 10 degrees
            if (angle > 10) {

                float headBase = (float) Math.toRadians(3.5f); // beam headBase is 3.5 degrees (half)
                float headMark = (float) Math.toRadians(10.0f); // head position

                // Turns a compass bearing (clockwise from up) into a math angle (counterclockwise
                // from +x). A bearing of 0 gives 90°, which points straight up on screen.
                float bearingrad = (float) Math.toRadians(90.0f - result[1]);

                // Calculate polygon
                Path polygon = new Path();
                polygon.reset();
                float rx, ry;

                rx = polarToX(canvas, bearingrad, 0.0f);
                ry = polarToY(canvas, bearingrad, 0.0f);
                // The outline runs from the center, out to the shaft base at 0.8 of the radius
                // (±3.5°), to the barbs at 0.7 (±10°) and the tip at 1.0, then back. This draws an
                // arrow of length 7.5·Scale.
                polygon.moveTo(rx, ry);

                rx = polarToX(canvas, bearingrad - headBase, 0.80f);
                ry = polarToY(canvas, bearingrad - headBase, 0.80f);
                polygon.lineTo(rx, ry);

                rx = polarToX(canvas, bearingrad - headMark, 0.70f);
                ry = polarToY(canvas, bearingrad - headMark, 0.70f);
                polygon.lineTo(rx, ry);

                rx = polarToX(canvas, bearingrad, 1.0f);
                ry = polarToY(canvas, bearingrad, 1.0f);
                polygon.lineTo(rx, ry);

                rx = polarToX(canvas, bearingrad + headMark, 0.70f);
                ry = polarToY(canvas, bearingrad + headMark, 0.70f);
                polygon.lineTo(rx, ry);

                rx = polarToX(canvas, bearingrad + headBase, 0.80f);
                ry = polarToY(canvas, bearingrad + headBase, 0.80f);
                polygon.lineTo(rx, ry);

                rx = polarToX(canvas, bearingrad, 0.0f);
                ry = polarToY(canvas, bearingrad, 0.0f);
                polygon.lineTo(rx, ry);

                // Draw polygon
                Paint paint = new Paint();
                paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.camera_preview_textSize));
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xFFFF7F00);
                // Fills the arrow in orange, then traces the same path in gray as its outline.
                canvas.drawPath(polygon, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.GRAY);
                canvas.drawPath(polygon, paint);
            }
        }
    }

    private void drawAllTargets(Canvas canvas) {
        float[] result = new float[2];

        for (int i = 0; i < prefs.getTargetListSize(); i++) {
            String targetLocator;
            String targetName;

            // Get full line and split by equal
            String fullLine = prefs.getTargetListItem(i);
            // Each list entry is read as "name=locator". split treats "=" as a regex, which here
            // matches a literal equals sign.
            String[] parts = fullLine.split("=");
            targetName = parts[0];
            targetLocator = parts[1];

            // Get lat and lon
            double targetLat = Maidenhead.getLatitude(targetLocator);
            double targetLon = Maidenhead.getLongitude(targetLocator);

            // Calculate bearing
            Location.distanceBetween(gnss.getLocation().getLatitude(), gnss.getLocation().getLongitude(), targetLat, targetLon, result);
            float bearing = result[1];

            if (prefs.getPrefsDisplayTargetName()) {
                // Labels for all-targets mode are drawn at -45°, unlike the single-target label,
                // which is drawn level.
                drawTarget(canvas, targetName, bearing, -45.0f);
            } else {
                drawTarget(canvas, targetLocator, bearing, -45.0f);
            }
        }
    }

    /**
     * Draws four arms reaching from Scale to 3·Scale out from the center, plus four corner
     * brackets between 1 and 2 Scale. All sizes follow Scale, so the crosshair covers a fixed
     * number of degrees on screen.
     */
    private void drawCrossHair(Canvas canvas) {
        Path p = new Path();
        Paint paint = new Paint();
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.camera_preview_textSize));
        float cx = (float) canvas.getWidth() / 2;
        float cy = (float) canvas.getHeight() / 2;

        // Draw "mark"
        p.reset();
        p.moveTo(cx, cy - Scale);
        p.lineTo(cx, cy - 3 * Scale);

        p.moveTo(cx, cy + Scale);
        p.lineTo(cx, cy + 3 * Scale);

        p.moveTo(cx + Scale, cy);
        p.lineTo(cx + 3 * Scale, cy);

        p.moveTo(cx - Scale, cy);
        p.lineTo(cx - 3 * Scale, cy);

        p.moveTo(cx - 2 * Scale, cy - 0.5f * Scale);
        p.lineTo(cx - 2 * Scale, cy - 1.5f * Scale);
        p.lineTo(cx - Scale, cy - 1.5f * Scale);

        p.moveTo(cx + 2 * Scale, cy - 0.5f * Scale);
        p.lineTo(cx + 2 * Scale, cy - 1.5f * Scale);
        p.lineTo(cx + Scale, cy - 1.5f * Scale);

        p.moveTo(cx - 2 * Scale, cy + 0.5f * Scale);
        p.lineTo(cx - 2 * Scale, cy + 1.5f * Scale);
        p.lineTo(cx - Scale, cy + 1.5f * Scale);

        p.moveTo(cx + 2 * Scale, cy + 0.5f * Scale);
        p.lineTo(cx + 2 * Scale, cy + 1.5f * Scale);
        p.lineTo(cx + Scale, cy + 1.5f * Scale);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(7);
        paint.setColor(Color.WHITE);
        // The path is stroked twice, 7 px white and then 3 px black on top, so it shows against
        // both light and dark scenes.
        canvas.drawPath(p, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.BLACK);
        canvas.drawPath(p, paint);
        if (prefs.getPrefsCamDisplayCrosshairPointing())
            drawStrokedText(canvas, "Az: " + String.format(Locale.US, "%.1f", DMath.rev(Math.toDegrees(sensors.getCameraAzimuth() + gnss.getMagneticDeclination()))) + "° El: " + String.format(Locale.US, "%.1f", Math.toDegrees(sensors.getCameraElevation())) + "°", cx, cy + 3 * Scale - paint.ascent(), 0.0f);
    }

    // From polar azimuth to canvas xy
    private float polarToX(Canvas canvas, float bearingrad, float mag) {
        // mag is a fraction of a radius of 7.5·Scale pixels measured from the canvas center.
        float radius = Scale * 7.5f;
        return (float) ((mag * radius * Math.cos(bearingrad) + (float) canvas.getWidth() / 2));
    }

    // From polar azimuth to canvas xy
    private float polarToY(Canvas canvas, float bearingrad, float mag) {
        float radius = Scale * 7.5f;
        // Sine is negated because canvas y grows downward, so positive angles point up the screen.
        return (float) ((-mag * radius * Math.sin(bearingrad) + (float) canvas.getHeight() / 2));
    }

    /**
     * Returns {visible, dx, dy}, with visible 1 only for objects within 45° of the camera's
     * pointing direction, and offsets in pixels from the canvas center. Elevation and azimuth are
     * fed to distanceBetween as latitude and longitude, so the distance and initial bearing
     * describe the separation and direction on the sky.
     */
    private float[] azeltoxy(float az, float el) {
        float[] result = new float[3];

        // Camera pitch "up" (elevation) in degrees
        double cameraPitch = Math.toDegrees(sensors.getCameraElevation());

        // With a three-element array, distanceBetween fills distance, initial bearing and final
        // bearing, and all three slots are overwritten below.
        Location.distanceBetween(cameraPitch, Math.toDegrees(sensors.getCameraAzimuth() + gnss.getMagneticDeclination()), el, az, result);
        // Central Angle = distance_along_great_circle / Earth's_circumference * 360
        float angle = (float) (result[0] * 360.0 / 40000000);

        if (angle < 45.0f) {
            // Convert true azimuth to screen angle
            float azrad = (float) Math.toRadians(90.0f - result[1]);

            // The offset is the angle times Scale along the screen direction. For example, 10° at
            // bearing 90 gives azrad 0, so dx = 10·Scale and dy = 0.
            result[1] = (float) (angle * Math.cos(azrad) * Scale);
            result[2] = (float) -(angle * Math.sin(azrad) * Scale);
            result[0] = 1;
        } else {
            result[0] = 0;
            result[1] = 0;
            result[2] = 0;
        }

        return result;
    }

    // Draw a satellite at a given position with a given name, text color and fill color
    private void drawSatellite(Canvas canvas, String name, float az, float el, int textColor, int fillColor) {
        Paint paint = new Paint();
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.camera_preview_textSize));
        paint.setTextAlign(Paint.Align.CENTER);

        // Convert real angles to screen pixels
        float[] result = azeltoxy(az, el);

        // Check if skip (Only first is used!)
        if (result[0] == 1) {
            float rx = result[1] + (float) canvas.getWidth() / 2;
            float ry = result[2] + (float) canvas.getHeight() / 2;

            // A fill color of 0 skips the filled disc and leaves only the outline and text.
            if (fillColor != 0) {
                paint.setColor(fillColor);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(rx, ry, this.satRadius, paint);
            }

            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(rx, ry, this.satRadius, paint);
            paint.setColor(textColor);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            // Shifting the baseline by half the (negative) ascent centers the label vertically in
            // the circle.
            canvas.drawText(name, rx, ry - 1 - paint.ascent() / 2, paint);
        }
    }

    // Draw a white circle with given text and black border - used for target display
    private void drawTarget(Canvas canvas, String name, float az, float text_angle) {
        Paint paint = new Paint();
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.camera_preview_textSize));
        paint.setTextAlign(Paint.Align.CENTER);

        // Convert real angles to screen pixels
        float[] result = azeltoxy(az, 0.0f);

        // Check if skip (Only first is used!)
        if (result[0] == 1) {
            float rx = result[1] + (float) canvas.getWidth() / 2;
            float ry = result[2] + (float) canvas.getHeight() / 2;

            // Previous setting
            float oldstrokewidth = paint.getStrokeWidth();

            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(7);
            // The ring is stroked black at 7 px and then white at 3 px, giving a white ring with a
            // dark edge.
            canvas.drawCircle(rx, ry, this.satRadius, paint);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3);
            canvas.drawCircle(rx, ry, this.satRadius, paint);

            // Restore setting
            paint.setStrokeWidth(oldstrokewidth);

            // Draw text
            drawStrokedText(canvas, name, rx, ry - 1.5f * this.satRadius, text_angle);
        }
    }

    // Prints a white string with a black outline (OSM like)
    private void drawStrokedText(Canvas canvas, String text, float x, float y, float angle) {
        // The black stroked outline is drawn first and the white fill over it, so the outline
        // frames the letters.
        Paint paint = new Paint();
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.camera_preview_textSize));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setARGB(255, 255, 255, 255);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // text outline
        Paint tpaint = new Paint();
        tpaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.camera_preview_textSize));
        tpaint.setTextAlign(Paint.Align.CENTER);
        tpaint.setARGB(255, 0, 0, 0);
        tpaint.setTypeface(Typeface.DEFAULT_BOLD);
        tpaint.setStyle(Paint.Style.STROKE);
        tpaint.setStrokeWidth(2f);

        if (angle != 0.0f) {
            // For rotated texts
            paint.setTextAlign(Paint.Align.LEFT);
            tpaint.setTextAlign(Paint.Align.LEFT);

            canvas.save();
            // The pivot is 1.5 radii above y, not at the text's own position.
            canvas.rotate(angle, x, y - 1.5f * this.satRadius);
        }

        canvas.drawText(text, x, y, tpaint);
        canvas.drawText(text, x, y, paint);

        // Restores only when the matching save above ran, keeping the canvas save stack balanced.
        if (angle != 0.0f) canvas.restore();
    }
}
