package calrerio.HamGPS;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.location.GnssStatus;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Class SkyDisplayButton
 * A custom button view that displays a local view of the sky: the position of the satellites
 * around us.
 *
 */

@SuppressWarnings({"unused", "FieldCanBeLocal"})
public class SkyDisplayButton extends AppCompatButton implements
        View.OnClickListener, View.OnLongClickListener {

    // The names give the angle in degrees, but the values are radians. 270° is stored as -90°, the
    // same direction.
    private static final float DEGREES90 = (float) (Math.PI / 2f);      // 90 degrees
    private static final float DEGREES180 = (float) Math.PI;            // 180
    private static final float DEGREES270 = -DEGREES90;                 // 270

    private static final float DEGREES3_5 = (float) Math.toRadians(3.5f);
    private static final float DEGREES10 = (float) Math.toRadians(10f);
    private static final float DEGREES17 = (float) Math.toRadians(17f);
    private static final float DEGREES20 = (float) Math.toRadians(20f);

    @ColorInt private static final int ColorORANGE = 0xFFFF7F00;
    @ColorInt private static final int ColorSKYBLUE = 0xFF8ACDF4;

    private static final int SPEED_KMH = 0;
    private static final int SPEED_MPH = 1;
    private static final int SPEED_KNOTS = 2;

    private Context context;
    private GNSS gnss;
    private Astronomer astronomer;
    private Prefs prefs;
    private DeviceSensors sensors;
    private Paint paint;
    private Path path;
    private float mapYaw;
    private float mapTilt;
    private float mapCenterX;
    private float mapCenterY;
    private float mapRadius;
    private float satRadius;
    private boolean isSignalBarsEnabled = false;
    private boolean canvasNeedsRotation = true;
    private boolean view3d = true;
    // [0] is the target distance in metres and [1] its bearing. Both are filled and read within
    // one onDraw.
    private final float[] targetData = new float[2];
    private final StringBuilder sb = new StringBuilder();
    private int totalSats, usedSats;

    private final List<Integer> constellationArray = new ArrayList<>();
    private final List<Float> maxSignalArray = new ArrayList<>();
    private final List<Integer> numberOfSatsArray = new ArrayList<>();
    private final List<Integer> usedSatsArray = new ArrayList<>();
    private float maximumSignal = 0f;

    private Date timeRightNow;
    private SimpleDateFormat simpleDateFormatter;

    public SkyDisplayButton(Context context) {
        super(context);
        // In the layout editor init is skipped, so the app objects stay null there. onDraw
        // recreates only paint and path.
        if (!isInEditMode()) init(context);
    }

    public SkyDisplayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) init(context);
    }

    public SkyDisplayButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) init(context);
    }

    /**
     * Gets the shared application objects, sets up the UTC date formatter and the drawing tools,
     * and registers the click listeners.
     *
     * @param context The Context the view is running in.
     */
    private void init(@NonNull Context context) {
        this.context = context;
        // The application object must be a HamGPS, or this cast throws.
        HamGPS app = (HamGPS) context.getApplicationContext();
        gnss = app.getGnss();
        astronomer = app.getAstronomer();
        sensors = app.getSensors();
        prefs = app.getPrefs();
        // Locale.US and UTC keep the digits and the time independent of the device's locale and
        // time zone.
        simpleDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        simpleDateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        timeRightNow = new Date();

        paint = new Paint();
        // A separate Paint copied from the button's, so colour and style changes here do not alter
        // the button's own text paint.
        paint.set(getPaint());  // use the button's font
        path = new Path();

        setOnClickListener(this);
        setOnLongClickListener(this);
    }

    // invalidate() must run on the UI thread.
    public void update() {
        this.invalidate();
    }

    @Override
    public void onClick(View v) {
        // canvasNeedsRotation reflects the preferences seen at the last draw. When the map is not
        // sensor-driven, the click changes nothing.
        if (canvasNeedsRotation) {
            view3d = !view3d;
            if (view3d) {
                Utils.showToast(context, "3D view");
            } else {
                Utils.showToast(context, "2D view");
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        isSignalBarsEnabled = !isSignalBarsEnabled;
        if (isSignalBarsEnabled) {
            Utils.showToast(context, "Signal bars always displayed");
        } else {
            Utils.showToast(context, "Signal bars only if space is available");
        }
        // Returning true consumes the long click, so onClick does not also fire.
        return true;
    }

    /**
     * Draws the sky map, the status texts and, if there is room or they are enabled,
     * the signal strength bars.
     *
     * @param canvas The canvas on which the view will be drawn
     */
    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        if (paint == null) {
            paint = new Paint();
            paint.set(getPaint());  // use the button's font
        }

        if (path == null) {
            path = new Path();
        }

        float topPadding = getCompoundPaddingTop();
        float bottomPadding = getCompoundPaddingBottom();
        float leftPadding = getCompoundPaddingLeft();
        float rightPadding = getCompoundPaddingRight();

        float textHeightPlusSpacing = paint.getTextSize(); // pixels
        float rightEdge = getWidth() - rightPadding;           // right edge for right-aligned text
        // ascent() is negative, so y is the baseline offset that puts the top of the text at the
        // line's top.
        float y = -paint.ascent();
        float x = paint.measureText("X"); // Get width of an averaged size 'X' character
        // This radius makes the circle enclose a box two 'X' widths wide and one text size tall,
        // so two-character labels fit. For example, x = 20 and a 30 px text size give sqrt(400 +
        // 225) = 25 px.
        satRadius = (float) Math.sqrt(Math.pow(x, 2) + Math.pow(paint.getTextSize() / 2f, 2));

        float canvasWidth = (getWidth() - leftPadding - rightPadding);
        float canvasHeight = (getHeight() - topPadding - bottomPadding);

        boolean newRow = hasTarget();
        int usedLines = 5;

        float topLine1 = topPadding + textHeightPlusSpacing;
        float topLine2 = topLine1 + textHeightPlusSpacing;
        float topLine4;
        float topLine5;
        boolean isVertical;
        // Is there room for a full width map plus the signal bars below it?
        if (canvasHeight >= (newRow ? 6 : 5) * textHeightPlusSpacing + canvasWidth) {
            // Taller canvas: the map takes the full width, followed by the signal bars
            topLine4 = canvasWidth + topLine2;
            topLine5 = topLine4 + textHeightPlusSpacing;
            isVertical = true;
        } else {
            // Leaner canvas: the map takes the space left by the lines at the bottom
            if (!isSignalBarsEnabled) usedLines = 1;
            if (gnss.hasValidLocation() && hasTarget()) usedLines++;
            topLine4 = getHeight() - bottomPadding - usedLines * textHeightPlusSpacing;
            topLine5 = gnss.hasValidLocation() && hasTarget() ?
                    (topLine4 + textHeightPlusSpacing) : topLine4;
            isVertical = false;
        }

        // the signal strength bars limits
        float signalBarsBottom = getHeight() - bottomPadding - 2f * textHeightPlusSpacing;
        float signalBarsTop = topLine5 + textHeightPlusSpacing;
        float signalBarsHeight = signalBarsBottom - signalBarsTop;

        // the compass position & size
        mapRadius = (topLine4 - topLine2) / 2f - satRadius * 1.25f;
        mapCenterY = (topLine2 + topLine4) / 2f;            // use the available vertical space
        mapCenterX = getWidth() / 2f;                       // center horizontally

        // the compass orientation
        float roll;
        if (prefs.getPrefsDisableBearing()) {
            // plain north-up compass rose
            mapYaw = 0f;
            mapTilt = 0;
            roll = 0f;
        } else if (prefs.getPrefsUseGpsBearing()) {
            // Use the GPS bearing, if any, to orient the map
            mapYaw = gnss.hasValidLocation() ? (float) Math.toRadians(gnss.getLocation().getBearing()) : 0f;
            mapTilt = 0f; // no 3D view when using the GPS bearing
            roll = 0f;
        } else if (view3d) {
            // Full 3D yaw and pitch values, adjust map yaw for magnetic declination
            mapYaw = sensors.getCameraAzimuth() + gnss.getMagneticDeclination(); // radians
            // A camera elevation of -90° gives a tilt of 0, a full circle. As the tilt nears 90°,
            // cos(mapTilt) nears 0 and the map flattens toward a line.
            mapTilt = sensors.getCameraElevation() + DEGREES90; // radians
            roll = sensors.getCameraRoll() + sensors.getDeviceRotation(context);
        } else {
            // Flat view, adjust map yaw for magnetic declination
            mapYaw = sensors.getDeviceBearing()
                    + sensors.getDeviceRotation(context)
                    + gnss.getMagneticDeclination(); // radians
            mapTilt = 0f; // radians
            roll = 0f;
        }

        // Recomputed on every draw. onClick reads it to decide whether the 2D/3D toggle has any
        // effect.
        canvasNeedsRotation = !prefs.getPrefsDisableBearing() && !prefs.getPrefsUseGpsBearing();

        // Rotating by minus the roll around the map centre keeps the sky map level as the device
        // rolls.
        if (canvasNeedsRotation) {
            // Rotate the canvas by the roll angle around the center of the map
            float rotation = (float) Math.toDegrees(roll);
            canvas.save();
            canvas.rotate(-rotation, mapCenterX, mapCenterY);
        }

        if (drawInDayColors()) {
            paint.setColor(ColorSKYBLUE);
            this.setBackgroundResource(android.R.drawable.btn_default);
        } else {
            paint.setColor(Color.DKGRAY);
            this.setBackgroundColor(Color.BLACK);
        }

        // First draw the compass rose
        paint.setStyle(Paint.Style.FILL);

        // Draw the background
        canvas.drawOval(toRectF(mapCenterX, mapCenterY, mapRadius, mapTilt), paint);

        // Draw concentric circles at 60, 30 and 0 degrees of elevation
        paint.setStyle(Paint.Style.STROKE);
        if (drawInDayColors()) {
            paint.setColor(Color.BLACK);
        } else {
            paint.setColor(Color.WHITE);
        }

        // With radius linear in elevation, 1/3 and 2/3 of mapRadius are the 60° and 30° rings.
        canvas.drawOval(toRectF(mapCenterX, mapCenterY, mapRadius / 3f, mapTilt), paint);
        canvas.drawOval(toRectF(mapCenterX, mapCenterY, mapRadius * 2f / 3f, mapTilt), paint);
        canvas.drawOval(toRectF(mapCenterX, mapCenterY, mapRadius, mapTilt), paint);

        // Draw cardinal axes lines
        for (int axis = 0; axis < 2; axis++) {
            // Axis 0 runs north-south and axis 1 east-west. Both are turned by the map yaw like
            // the satellites.
            float rotation = axis * DEGREES90 - DEGREES90 - mapYaw;
            float x1 = (float) (mapRadius * Math.cos(rotation) + mapCenterX);
            float y1 = (float) (mapRadius * Math.sin(rotation) * Math.cos(mapTilt) + mapCenterY);
            rotation += DEGREES180;
            float x2 = (float) (mapRadius * Math.cos(rotation) + mapCenterX);
            float y2 = (float) (mapRadius * Math.sin(rotation) * Math.cos(mapTilt) + mapCenterY);
            canvas.drawLine(x1, y1, x2, y2, paint);
        }

        // Draw marks for cardinal directions on the edge of the map
        if (drawInDayColors()) {

            // North
            drawSatellite(canvas, paint, "N", 0, 0, Color.WHITE,
                    ColorSKYBLUE, Color.BLACK);

            if (prefs.getPrefsDisplayAllCardinals()) {

                // East
                drawSatellite(canvas, paint, "E", DEGREES90, 0, Color.WHITE,
                        ColorSKYBLUE, Color.BLACK);

                // South
                drawSatellite(canvas, paint, "S", DEGREES180, 0, Color.WHITE,
                        ColorSKYBLUE, Color.BLACK);

                // West
                drawSatellite(canvas, paint, "W", DEGREES270, 0, Color.WHITE, ColorSKYBLUE,
                        Color.BLACK);
            }

        } else {

            // North
            drawSatellite(canvas, paint, "N", 0, 0, Color.WHITE,
                    Color.DKGRAY, Color.WHITE);

            if (prefs.getPrefsDisplayAllCardinals()) {

                // East
                drawSatellite(canvas, paint, "E", DEGREES90, 0, Color.WHITE,
                        Color.DKGRAY, Color.WHITE);

                // South
                drawSatellite(canvas, paint, "S", DEGREES180, 0, Color.WHITE,
                        Color.DKGRAY, Color.WHITE);

                // West
                drawSatellite(canvas, paint, "W", DEGREES270, 0, Color.WHITE,
                        Color.DKGRAY, Color.WHITE);
            }
        }

        // If they are enabled, add indicators for the
        // Sun and Moon on the map
        if (prefs.getPrefsDisplayAstro() && astronomer.hasData()) {

            // Draw the sun in yellow
            drawSatellite(canvas, paint, "S", astronomer.getSunAzimuth(),
                    astronomer.getSunElevation(), Color.BLACK, Color.YELLOW);

            // Draw the moon in white
            drawSatellite(canvas, paint, "M", astronomer.getMoonAzimuth(),
                    astronomer.getMoonElevation(), Color.BLACK, Color.WHITE);
        }

        // If they are enabled, add indicators for the visible
        // satellites from available constellations on the map
        if (prefs.getPrefsDisplaySatellites() && gnss.hasSatelliteData()) {

            // Tally up the number of satellites received and used in the fix
            totalSats = 0;
            usedSats = 0;
            for (int s = 0; s < gnss.getGpsSatellites().getSatelliteCount(); s++) {
                // Only count satellites with a received signal
                if (gnss.getGpsSatellites().getCn0DbHz(s) > 0) {
                    totalSats++;
                    // Count it as used if in the fix
                    if (gnss.getGpsSatellites().usedInFix(s)) {
                        usedSats++;
                    }
                }
            }

            // Iterate through the satellites and plot them onto the map
            for (int s = 0; s < gnss.getGpsSatellites().getSatelliteCount(); s++) {

                // Positions with zero values are probably not returning valid data
                if (gnss.getGpsSatellites().getCn0DbHz(s) > 0 &&
                        gnss.getGpsSatellites().getAzimuthDegrees(s) != 0 &&
                        gnss.getGpsSatellites().getElevationDegrees(s) != 0) {

                    // A white label marks a satellite used in the fix, a black label one that is
                    // not.
                    int foregroundColor = gnss.getGpsSatellites().usedInFix(s) ? Color.WHITE : Color.BLACK;

                    drawSatellite(canvas, paint,
                            Integer.toString(gnss.getGpsSatellites().getSvid(s)),
                            Math.toRadians(gnss.getGpsSatellites().getAzimuthDegrees(s)),
                            Math.toRadians(gnss.getGpsSatellites().getElevationDegrees(s)),
                            foregroundColor,
                            gnss.getConstellationColor(gnss.getGpsSatellites().getConstellationType(s)) );
                }
            }
        }

        // Check if there is a valid fix and target position preference
        if (gnss.hasValidLocation() && hasTarget()) {
            // Target distance in meters and bearing in degrees
            Location.distanceBetween(
                    gnss.getLocation().getLatitude(), gnss.getLocation().getLongitude(),
                    prefs.getPrefsTargetLatitude(), prefs.getPrefsTargetLongitude(), targetData);

            // Convert bearing to radians
            targetData[1] = (float) Math.toRadians(targetData[1]);

            // Generate a path for a little arrow, rotated to the target's bearing
            path.reset();
            path.moveTo(polarToX(targetData[1] + DEGREES180, 0),
                    polarToY(targetData[1] + DEGREES180, 0));
            path.lineTo(polarToX(targetData[1] - DEGREES3_5, DEGREES17),
                    polarToY(targetData[1] - DEGREES3_5, DEGREES17));
            path.lineTo(polarToX(targetData[1] - DEGREES10, DEGREES20),
                    polarToY(targetData[1] - DEGREES10, DEGREES20));
            path.lineTo(polarToX(targetData[1], 0),
                    polarToY(targetData[1], 0));
            path.lineTo(polarToX(targetData[1] + DEGREES10, DEGREES20),
                    polarToY(targetData[1] + DEGREES10, DEGREES20));
            path.lineTo(polarToX(targetData[1] + DEGREES3_5, DEGREES17),
                    polarToY(targetData[1] + DEGREES3_5, DEGREES17));
            path.lineTo(polarToX(targetData[1] + DEGREES180, 0),
                    polarToY(targetData[1] + DEGREES180, 0));

            paint.setStyle(Paint.Style.FILL);

            // Fill the path in orange, outlined in black for day colors or white for night colors
            paint.setColor(ColorORANGE);
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.STROKE);
            if (drawInDayColors()) {
                paint.setColor(Color.BLACK);
            } else {
                paint.setColor(Color.WHITE);
            }
            canvas.drawPath(path, paint);
        }

        // Must match the save() above. Both are gated by the same flag, which does not change in
        // between, so the text below is drawn unrotated.
        if (canvasNeedsRotation) {
            canvas.restore();
        }

        // Now draw statistics at the top of the screen
        paint.setStyle(Paint.Style.FILL);

        // Text in black for day colors, white for night colors
        if (drawInDayColors()) {
            paint.setColor(Color.BLACK);
        } else {
            paint.setColor(Color.WHITE);
        }

        // Left-aligned text starting with the top left of the first line
        paint.setTextAlign(Paint.Align.LEFT);

        // 1st line, left part: calendar time, UTC or GPS
        if (prefs.getPrefsUseGpsTime()) {
            if (gnss.hasValidLocation()) {
                canvas.drawText("GPS: " +
                                simpleDateFormatter.format(gnss.getLocation().getTime()),
                        leftPadding, topPadding + y, paint);
            } else {
                canvas.drawText("GPS: no fix", leftPadding, topPadding + y, paint);
            }
        } else {
            // Reuses one Date instead of allocating one per frame.
            timeRightNow.setTime(System.currentTimeMillis());
            canvas.drawText("UTC: " + simpleDateFormatter.format(timeRightNow),
                    leftPadding, topPadding + y, paint);
        }

        // 1st line, right part: satellites used vs. in view
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("Sats: " + usedSats + "/" + totalSats,
                rightEdge, topPadding + y, paint);

        // 2nd line, left part: horizontal location accuracy
        if (gnss.hasValidLocation() && gnss.getLocation().hasAccuracy()) {
            paint.setTextAlign(Paint.Align.LEFT);
            // Both the mph and knots settings show accuracy in feet.
            switch (prefs.getPrefsSpeedUnit()) {
                case SPEED_MPH:
                case SPEED_KNOTS: {
                    // US-style accuracy in feet
                    canvas.drawText(accuracy2feet(gnss.getLocation().getAccuracy()),
                            leftPadding, topLine1 + y, paint);
                }
                break;
                case SPEED_KMH:
                default: {
                    // metric-style accuracy in meters
                    canvas.drawText(accuracy2meters(gnss.getLocation().getAccuracy()),
                            leftPadding, topLine1 + y, paint);
                }
                break;
            }
        }

        // 2nd line, right part: keep screen on and bearing disabled indicators
        sb.setLength(0);
        if (prefs.getPrefsKeepScreenOn()) {
            sb.append("\u2606"); // screen on
        }

        if (prefs.getPrefsDisableBearing()) {
            sb.append("\u2295"); // compass
        }

        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(sb.toString(), rightEdge, topLine1 + y, paint);

        // 4th line, left part: speed
        if (gnss.hasValidLocation() && gnss.getLocation().hasSpeed()) {
            paint.setTextAlign(Paint.Align.LEFT);
            switch (prefs.getPrefsSpeedUnit()) {
                case SPEED_MPH: {
                    // US-style speed in MPH
                    canvas.drawText(speed2mph(gnss.getLocation().getSpeed()),
                            leftPadding, topLine4 + y, paint);
                }
                break;
                case SPEED_KNOTS: {
                    // marine-style speed in knots
                    canvas.drawText(speed2kn(gnss.getLocation().getSpeed()),
                            leftPadding, topLine4 + y, paint);
                }
                break;
                case SPEED_KMH:
                default: {
                    // metric-style speed in km/h
                    canvas.drawText(speed2kmh(gnss.getLocation().getSpeed()),
                            leftPadding, topLine4 + y, paint);
                }
            }
        }

        sb.setLength(0);

        // 4th line, right part: bearing
        paint.setTextAlign(Paint.Align.RIGHT);
        if (prefs.getPrefsUseGpsBearing()) {
            if (gnss.hasValidLocation()) {
                sb.append("GPS: ").append(gnss.getLocation().getBearing()).append("\u00B0");
            } else {
                sb.append("GPS: no fix");
            }
        } else {
            // Sensor bearings are in radians, displayed in degrees
            sb.append("Compass: ")
                    .append(String.format(Locale.US, "%.1f",
                            DMath.rev(Math.toDegrees(
                                    sensors.getDeviceBearing() +
                                            sensors.getDeviceRotation(context) +
                                            // Use magnetic declination to correct geomagnetic
                                            // bearing to true bearing
                                            gnss.getMagneticDeclination()))))
                    .append("\u00B0");
        }
        canvas.drawText(sb.toString(), rightEdge, topLine4 + y, paint);

        // 5th line: target string to centre of page
        if (gnss.hasValidLocation() && hasTarget()) {
            paint.setTextAlign(Paint.Align.CENTER);

            // Target (optional) and locator short text
            String targetText;
            // When a name is to be shown but is empty, the locator is used without the "To "
            // prefix.
            if (prefs.getPrefsDisplayTargetName()) {
                // Try first with the target's short name
                    if (prefs.getPrefsTargetName().equals("")) {
                        targetText = prefs.getPrefsTargetLocator();
                    } else {
                        targetText = prefs.getPrefsTargetName();
                    }
            } else {
                targetText = "To " + prefs.getPrefsTargetLocator();
            }

            // Target distance
            switch (prefs.getPrefsSpeedUnit()) {
                case SPEED_MPH: {
                    // US-style
                    targetText += ": " + distance2mi(targetData[0]);
                }
                break;
                case SPEED_KNOTS: {
                    // marine-style
                    targetText += ": " + distance2nmi(targetData[0]);
                }
                break;
                case SPEED_KMH: {
                    // metric-style
                    targetText += ": " + distance2km(targetData[0]);
                }
                break;
                default:
            }

            // Target bearing
            String bearingStr = String.format(Locale.US, "%.1f",
                    DMath.rev(Math.toDegrees(targetData[1])));
            targetText += " at " + bearingStr + "\u00B0";
            canvas.drawText(targetText, mapCenterX, topLine5 + y, paint);
        }

        // show the signal bars if there is room for them, or if always enabled
        if ( isVertical || isSignalBarsEnabled ) {

            canvas.drawLine(
                    leftPadding / 2f, signalBarsBottom,
                    getWidth() - rightPadding / 2f, signalBarsBottom, paint);

            paint.setTextAlign(Paint.Align.CENTER);

            // The per-constellation lists are only rebuilt here, when the bars are shown.
            parseSatsIntoConst(gnss.getGpsSatellites());

            // Empty when there is no satellite status or no satellites in it.
            if (constellationArray.size() == 0) {

                // No Constellations in use, show that
                canvas.drawText("No satellites",
                        mapCenterX, signalBarsBottom + y * 1.5f, paint);

            } else {

                // Draw a bar with the strongest signal of each constellation
                paint.setFakeBoldText(true);

                float barWidth = x * 5f;
                // Centres the row of bars on mapCenterX. With 3 constellations and barWidth = 100,
                // the bar centres are at cx - 100, cx and cx + 100.
                float leftAdjust = mapCenterX - ((constellationArray.size() - 1f) * barWidth) / 2f;

                paint.setStyle(Paint.Style.FILL);

                // Constellation names will be drawn in a smaller font than normal
                paint.setTextSize(paint.getTextSize() - 12);
                for (int s = 0; s < constellationArray.size(); s++) {

                    // Only constellations with a signal above 0 get a bar. This keeps
                    // maximumSignal above 0 whenever the division below runs.
                    if (maxSignalArray.get(s) > 0) {
                        float barHPos = leftAdjust + s * barWidth;

                        // draw signal strength bar
                        paint.setColor(gnss.getConstellationColor(constellationArray.get(s)));
                        canvas.drawRect(barHPos - x,
                                signalBarsBottom - (maxSignalArray.get(s) * signalBarsHeight / maximumSignal),
                                barHPos + x,
                                signalBarsBottom, paint);

                        if (drawInDayColors()) {
                            paint.setColor(Color.BLACK);
                        } else {
                            paint.setColor(Color.WHITE);
                        }

                        // Constellation name and used/in view satellites below the bar
                        canvas.drawText(gnss.getSatelliteConstellation(constellationArray.get(s)),
                                barHPos, signalBarsBottom + y, paint);

                        canvas.drawText(usedSatsArray.get(s) + "/" + numberOfSatsArray.get(s),
                                barHPos, signalBarsBottom + y * 2, paint);
                    }
                }
                // Restore text size
                paint.setTextSize((paint.getTextSize() + 12));
            }
        }

        paint.setFakeBoldText(false);
    }

    // An ellipse with horizontal radius r and vertical radius r·|cos(tilt)|. For example, r = 100
    // at a 60° tilt gives rY = 50.
    private RectF toRectF(float cx, float cy, float r, float tilt) {
        float rY = (float) (r * Math.abs(Math.cos(tilt)));
        return new RectF(cx - r, cy - rY,  cx + r, cy + rY);
    }

    private void drawSatellite(Canvas canvas, Paint paint, String text, double azimuth,
                               double elevation, @ColorInt int textColor, @ColorInt int backColor) {
        drawSatellite(canvas, paint, text, azimuth, elevation, textColor, backColor, Color.BLACK);
    }

    private void drawSatellite(Canvas canvas, Paint paint, String text, double azimuth,
                                   double elevation, @ColorInt int textColor, @ColorInt int backColor,
                                   @ColorInt int lineColor) {

        if (elevation >= 0) {
            // Draw a circle enclosing the text
            float cY = polarToY(azimuth, elevation);
            float cX = polarToX(azimuth, elevation);
            // TRANSPARENT skips the fill, leaving only the outline.
            if (backColor != Color.TRANSPARENT) {
                paint.setColor(backColor);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(cX, cY, satRadius, paint);
            }

            paint.setColor(lineColor);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(cX, cY, satRadius, paint);

            // Set text color from argument
            paint.setColor(textColor);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            // Moving the baseline down by half the (negative) ascent centres the text vertically
            // on the circle.
            canvas.drawText(text, cX, cY - 1 - paint.ascent() / 2, paint);
        }
    }

    /**
     * Converts polar (radians) to vertical position (pixels)
     */
    private float polarToY(double azimuth, double elevation) {
        // Screen angle 0 points right and y grows downward, so subtracting 90° puts azimuth 0 at
        // the top and subtracting mapYaw turns the map so the current heading is up. For example,
        // azimuth 90° (east) with yaw 0 gives angle 0, right of the centre.
        double rotationAngle = azimuth - DEGREES90 - mapYaw;
        // Distance from the centre is linear in elevation: 90° maps to the centre, 0° to the rim
        // and 30° to two thirds of mapRadius. Negative elevations fall outside the rim, which is
        // why drawSatellite skips them.
        double compassRadius = ((DEGREES90 - elevation) / DEGREES90) * mapRadius;
        // The vertical offset is scaled by cos(mapTilt), like the ovals and axis lines, so tilted
        // points stay on the squashed rings.
        return (float) (compassRadius * Math.cos(mapTilt) * Math.sin(rotationAngle) +
                mapCenterY);
    }

    /**
     * Converts polar (radians) to horizontal position (pixels)
     */
    private float polarToX(double azimuth, double elevation) {
        double rotationAngle = azimuth - DEGREES90 - mapYaw;
        double compassRadius = ((DEGREES90 - elevation) / DEGREES90) * mapRadius;
        return (float) (compassRadius * Math.cos(rotationAngle) + mapCenterX);
    }

    /**
     * Tests if day colors (vs. night colors) should be used depending on the user's preferences,
     * and if the day/night colors preference is automatic (0), check the altitude of the Sun
     * over the horizon to decide which scheme is best at the moment.
     */
    private boolean drawInDayColors() {
        // 0 is automatic, 1 forces day colours, and 2 or any other value forces night colours.
        switch (prefs.getPrefsDisplayDayColors()) {
            case 0:
                // The sun exactly on the horizon still counts as day.
                return (astronomer.getSunElevation() >= 0);
            default:
            case 2:
                return false;
            case 1:
                return true;
        }
    }

    /**
     * Returns true if there is a target location preference set up, a non empty "target LOCATOR string"
     * @return - boolean
     */
    private boolean hasTarget() {
        // Only the locator decides whether there is a target. A name alone is not enough.
        return !prefs.getPrefsTargetLocator().equals("");
    }

    /**
     * Formats the horizontal accuracy value in meters.
     * Precision = meters.
     * @param accuracy - the horizontal accuracy in meters
     * @return String with the '+/-' character
     */
    private String accuracy2meters(double accuracy) {
        // The cast truncates toward zero, so 4.9 m shows as ±4 m.
        return "\u00B1" + (int) accuracy + " m";
    }

    /**
     * Converts horizontal accuracy value from meters (default SI unit) to the same distance in feet.
     * Precision = feet.
     * @param accuracy - the horizontal accuracy in meters
     * @return String with the '+/-' character
     */
    private String accuracy2feet(double accuracy) {
        // 0.3048 m per foot. 10 m shows as ±32 ft (32.8 truncated).
        return "\u00B1" + (int) (accuracy / 0.3048) + " ft";
    }

    /**
     * Converts speed from meters per second to kilometers per hour.
     * Precision = 0.1 km/h.
     * @param speed - the current speed
     * @return String containing the value, followed by the text unit
     */
    private String speed2kmh(double speed) {
        // 10 m/s gives "36.0 km/h".
        return String.format(Locale.US, "%.1f", speed * 3.6) + " km/h";
    }

    /**
     * Converts speed from meters per second to miles per hour.
     * Precision = 0.1 mph.
     * @param speed - the current speed
     * @return String containing the value, followed by the text unit
     */
    private String speed2mph(double speed) {
        // 0.44704 m/s per mph. 10 m/s gives "22.4 mph".
        return String.format(Locale.US, "%.1f", speed / 0.44704) + " mph";
    }

    /**
     * Converts speed from meters per second to knots.
     * Precision = 0.1 kn.
     * @param speed - the current speed
     * @return String containing the value, followed by the text unit
     */
    private String speed2kn(double speed) {
        // 1852 m / 3600 s per knot. 10 m/s gives "19.4 kn".
        return String.format(Locale.US, "%.1f", speed / 0.514444444) + " kn";
    }

    /**
     * Formats distances in kilometers with 3 decimals.
     * Precision = 1 meter.
     * @param distance - the actual distance value, in meters
     * @return string with value and unit
     */
    private String distance2km(double distance) {
        return String.format(Locale.US, "%.3f", distance / 1000) + " km";
    }

    /**
     * Formats distances in miles with 3 decimals.
     * Precision = 1.6 meters.
     * @param distance - the actual distance value, in meters
     * @return string with value and unit
     */
    private String distance2mi(double distance) {
        // 1609.344 m per statute mile.
        return String.format(Locale.US, "%.3f", distance / 1609.344) + " mi";
    }

    /**
     * Formats distances in nautical miles with 3 decimals.
     * Precision = 1.852 meters.
     * @param distance - the actual distance value, in meters
     * @return string with value and unit
     */
    private String distance2nmi(double distance) {
        // 1852 m per nautical mile.
        return String.format(Locale.US, "%.3f", distance / 1852) + " nm";
    }

    /**
     * Groups the satellites by constellation: number in view, number used in the fix and
     * strongest signal, plus the strongest signal overall.
     * @param sats - the GNSS status with the satellites in view, may be null
     */
    public void parseSatsIntoConst(GnssStatus sats) {
        constellationArray.clear();
        maxSignalArray.clear();
        numberOfSatsArray.clear();
        usedSatsArray.clear();
        maximumSignal = 0f;

        if (sats != null) {
            for (int sat = 0; sat < sats.getSatelliteCount(); sat++) {
                // Is the constellation not in the list yet?
                if (!constellationArray.contains(sats.getConstellationType(sat))) {
                    // New constellation code, add to the four coordinated lists
                    constellationArray.add(sats.getConstellationType(sat));
                    maxSignalArray.add(sats.getCn0DbHz(sat));
                    numberOfSatsArray.add(1);
                    if (sats.usedInFix(sat)) {
                        usedSatsArray.add(1);
                    } else {
                        usedSatsArray.add(0);
                    }

                } else {
                    // Existing constellation, get current position of entry by its constellation
                    // code, update what needs updating.
                    int index = constellationArray.indexOf(sats.getConstellationType(sat));

                    // Strongest signal for this constellation...
                    if (sats.getCn0DbHz(sat) > maxSignalArray.get(index)) {
                        maxSignalArray.set(index, sats.getCn0DbHz(sat));
                    }

                    // One more satellite on this constellation
                    numberOfSatsArray.set(index, numberOfSatsArray.get(index) + 1);

                    // One more used on this constellation
                    if (sats.usedInFix(sat)) {
                        usedSatsArray.set(index, usedSatsArray.get(index) + 1);
                    }
                }

                // Was it a stronger signal overall too?
                if (sats.getCn0DbHz(sat) > maximumSignal) {
                    maximumSignal = sats.getCn0DbHz(sat);
                }
            }
        }
    }
}
