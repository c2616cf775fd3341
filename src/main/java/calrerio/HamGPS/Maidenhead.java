/*
 * Converts between latitude/longitude and Maidenhead grid locators of 4, 6, 8 or 10 characters.
 * checkLocator validates length and the character range at each level; calculateLocator always
 * builds the full ten characters. getLatitude and getLongitude decode a locator to the centre of
 * its smallest cell without validating it, so callers should pass only strings that checkLocator
 * accepted.
 */
package calrerio.HamGPS;

class Maidenhead {

    /**
     * Only upper-case letters are accepted, so "jn45" fails while "JN45" passes; the length
     * decides how many levels are checked.
     */
    static boolean checkLocator(String locator) {
        // Check not only visually, so I can determine the exact detail level [by length]
        // Add more cases if it arrives at 12 char ever...
        int len = locator.length();
        if (len != 4 && len != 6 && len != 8 && len != 10)
            return false;

        // Field (18x18)
        if ((locator.charAt(0) < 'A') || (locator.charAt(0) > 'R'))
            return false;
        if ((locator.charAt(1) < 'A') || (locator.charAt(1) > 'R'))
            return false;

        // Square (10x10)
        if ((locator.charAt(2) < '0') || (locator.charAt(2) > '9'))
            return false;
        if ((locator.charAt(3) < '0') || (locator.charAt(3) > '9'))
            return false;

        if (len == 4) return true;

        // Subsquare (24x24)
        if ((locator.charAt(4) < 'A') || (locator.charAt(4) > 'X'))
            return false;
        if ((locator.charAt(5) < 'A') || (locator.charAt(5) > 'X'))
            return false;

        if (len == 6) return true;

        // Extended Square (10x10)
        if ((locator.charAt(6) < '0') || (locator.charAt(6) > '9'))
            return false;
        if ((locator.charAt(7) < '0') || (locator.charAt(7) > '9'))
            return false;

        if (len == 8) return true;

        // Extended Subsquare(24x24)
        if ((locator.charAt(8) < 'A') || (locator.charAt(8) > 'X'))
            return false;
        if ((locator.charAt(9) < 'A') || (locator.charAt(9) > 'X'))
            return false;

        // return true if passed
        return true;
    }

    static String calculateLocator(double lat, double lon) {
        // Ten characters: field, square, subsquare, extended square and extended subsquare,
        // each level dividing the previous one.

        final int[] ascii = { 65, 65, 48, 48, 65, 65, 48, 48, 65, 65 };
        final double[] calc = new double[10];
        // setup normalized lon and lat
        double longitude = DMath.rev(lon + 180);
        double latitude = lat + 90;
        // Latitude 90 would give 180 and index 18, one past 'R', so it is nudged just below;
        // 179.999991 / 10 gives index 17, 'R'.
        if (latitude >= 180)
            latitude -= 0.000009;

        calc[0] = longitude / 20;
        calc[1] = latitude / 10;
        calc[2] = (calc[0] - (int) calc[0]) * 10;
        calc[3] = (calc[1] - (int) calc[1]) * 10;

        calc[4] = (longitude / 2 - (int) (longitude / 2)) * 24;
        // Latitude subsquares split one degree into 24, while longitude subsquares split two
        // degrees, hence longitude / 2 above. Example for latitude 45.5: 135.5 / 10 gives 'N',
        // 0.55 * 10 gives '5', and 0.5 * 24 gives 'M'.
        calc[5] = (latitude - (int) latitude) * 24;
        calc[6] = (calc[4] - (int) calc[4]) * 10;
        calc[7] = (calc[5] - (int) calc[5]) * 10;
        calc[8] = (calc[6] - (int) calc[6]) * 24;
        calc[9] = (calc[7] - (int) calc[7]) * 24;

        StringBuilder locator = new StringBuilder();

        for (int i = 0; i < 10; i++)
            locator.append((char) ((int) calc[i] + ascii[i]));

        return locator.toString();
    }

    static double getLatitude(String locator) {
        int len = locator.length();
        // Field
        double latitude = -90 + (locator.charAt(1) - 0x41) * 10;

        // Square
        if (len == 4)
            return latitude + (locator.charAt(3) - 0x2F - 0.5);
        latitude = latitude + (locator.charAt(3) - 0x30);

        // Subsquare
        if (len == 6)
            return latitude + (locator.charAt(5) - 0x40 - 0.5) / 24;
        latitude = latitude + (locator.charAt(5) - 0x41) / 24.0;

        // Extended Square
        if (len == 8)
            return latitude + (locator.charAt(7) - 0x2F - 0.5) / 240;
        latitude = latitude + (locator.charAt(7) - 0x30) / 240.0;

        // Extended Subsquare
        return latitude + (locator.charAt(9) - 0x40 - 0.5) / (240 * 24);
    }

    static double getLongitude(String locator) {
        int len = locator.length();
        // Field
        double longitude = -180 + (locator.charAt(0) - 0x41) * 20;

        // Square
        if (len == 4)
            return longitude + (locator.charAt(2) - 0x2F - 0.5) * 2;
        longitude = longitude + (locator.charAt(2) - 0x30) * 2;

        // Subsquare
        if (len == 6)
            return longitude + (locator.charAt(4) - 0x40 - 0.5) / 12;
        longitude = longitude + (locator.charAt(4) - 0x41) / 12.0;

        // Extended Square
        if (len == 8)
            return longitude + (locator.charAt(6) - 0x2F - 0.5) / 120;
        longitude = longitude + (locator.charAt(6) - 0x30) / 120.0;

        // Extended Subsquare
        return longitude + (locator.charAt(8) - 0x40 - 0.5) / (120 * 24);
    }
}
