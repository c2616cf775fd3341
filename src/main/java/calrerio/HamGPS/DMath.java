/*
 * Degree-based versions of the Math trigonometric functions: sin, cos and tan take degrees, the
 * arc functions return degrees, and rev wraps any angle into the range 0 up to 360.
 */
package calrerio.HamGPS;

class DMath {

    /**
     * Subtracts whole turns: rev(-30) = -30 - (-1)*360 = 330, and rev(725) = 5.
     */
    static double rev(double x) {
        return x - Math.floor(x / 360.0) * 360.0;
    }

    static double sin(double d) {
        return Math.sin(Math.toRadians(d));
    }

    static double cos(double d) {
        return Math.cos(Math.toRadians(d));
    }

    static double tan(double d) {
        return Math.tan(Math.toRadians(d));
    }

    static double arcSin(double d) {
        return Math.toDegrees(Math.asin(d));
    }

    static double arcTan(double d) {
        return Math.toDegrees(Math.atan(d));
    }

    static double arcTan2(double y, double x) {
        return Math.toDegrees(Math.atan2(y, x));
    }
}
