/*
 * Converts between latitude/longitude in degrees and UTM coordinates, using series expansions on
 * an ellipsoid given by EQUATORIAL_RADIUS and ECC_SQUARED. Results come back through static
 * fields, not return values: ll2utm fills UTMZone, UTMEast and UTMNorth, and utmString2LonLat
 * fills UTMLat and UTMLon. A caller must therefore read them right after its own call, before any
 * other conversion. UTMLetterDesignator supplies the latitude band letter in the forward
 * direction, and UTMValidLetters checks it in the reverse one.
 */
package calrerio.HamGPS;

class UTM {
	final private static double EQUATORIAL_RADIUS = 6378137.0;
	final private static double ECC_SQUARED = 0.00669438;
	final private static double DEG_TO_RAD = Math.PI / 180.0;
	final private static double RAD_TO_DEG = 180.0 / Math.PI;
	final private static double UTMScaleFactor = 0.9996;
	private static final String UTMValidLetters =
            "CDEFGHJKLMNPQRSTUVWX";
	/**
	 * Outputs of utmString2LonLat in degrees; they change only on a true return.
	 */
	static Double UTMLat, UTMLon;
	/**
	 * Outputs of ll2utm as text: a zone such as "32U", and easting and northing as truncated whole
	 * metres.
	 */
	static String UTMEast, UTMNorth, UTMZone;

	/**
	 * The wrap maps longitude 190 to 370 - 360 - 180 = -170, and 180 to -180.
	 */
	static void ll2utm(double uLatitude, double uLongitude) {

		// Make sure the longitude is between -180.00 .. 179.9;
		double LongTemp = (uLongitude + 180) - (int)((uLongitude + 180) / 360) * 360 - 180;

		double LatRad = uLatitude * DEG_TO_RAD;
		double LongRad = LongTemp * DEG_TO_RAD;

		// Calculate Zone
		double ZoneNumber = ((int)((LongTemp + 180) / 6)) + 1;

		// Before this override, longitude 10 gives int(190/6)+1 = 32. The override moves
		// longitudes 3 to 12 at latitudes 56 to 64 into zone 32; longitude 4 there would otherwise
		// be zone 31.
		if (uLatitude >= 56.0 && uLatitude < 64.0 && LongTemp >= 3.0 && LongTemp < 12.0)
			ZoneNumber = 32;

		// Special zones for Svalbard
		if (uLatitude >= 72.0 && uLatitude < 84.0) {
			// Between 72 and 84 degrees, longitudes 0 to 42 map only to zones 31, 33, 35 and 37.
			if (LongTemp >= 0.0 && LongTemp < 9.0)
				ZoneNumber = 31;
			else if (LongTemp >= 9.0 && LongTemp < 21.0)
				ZoneNumber = 33;
			else if (LongTemp >= 21.0 && LongTemp < 33.0)
				ZoneNumber = 35;
			else if (LongTemp >= 33.0 && LongTemp < 42.0)
				ZoneNumber = 37;
		}

		// Central Meridian
		double LongOrigin = (ZoneNumber - 1)*6 - 180 + 3; // +3 puts origin in the middle of the zone
		// Zone 32 gives 31*6 - 180 + 3 = 9 degrees, the meridian from which A1 is measured.
		double LongOriginRad = LongOrigin * DEG_TO_RAD;

		char UTMZoneFix = UTMLetterDesignator(uLatitude);
		// Latitudes outside -80 to 84 get 'Z'. UTMZone is then cleared and the method returns
		// before easting and northing are computed, so those fields keep the previous call's
		// values.
		if (UTMZoneFix != 'Z') {
			UTMZone = "" + (int)ZoneNumber + UTMZoneFix;
		} else {
			UTMZone = "";
			return;
		}

		// eccPrimeSquared = (eccSquared)/(1-eccSquared)
		double eccPrimeSquared = ECC_SQUARED / (1 - ECC_SQUARED);

		// N is the prime-vertical radius, T = tan²φ, C = e'²cos²φ, and A1 the longitude offset
		// from the central meridian scaled by cos φ.
		double N = EQUATORIAL_RADIUS / Math.sqrt(1 - ECC_SQUARED * Math.sin(LatRad) * Math.sin(LatRad));
		double T = Math.tan(LatRad) * Math.tan(LatRad);
		double C = eccPrimeSquared * Math.cos(LatRad) * Math.cos(LatRad);
		double A1 = Math.cos(LatRad) * (LongRad - LongOriginRad);

		// M is the meridian arc length from the equator to the latitude, built from the series
		// coefficients M1 to M4.
		double M1 = (1 - ECC_SQUARED/4 - 3 * ECC_SQUARED * ECC_SQUARED / 64 - 5 * ECC_SQUARED * ECC_SQUARED * ECC_SQUARED / 256);
		double M2 = (3 * ECC_SQUARED / 8 + 3 * ECC_SQUARED * ECC_SQUARED / 32 + 45 * ECC_SQUARED * ECC_SQUARED * ECC_SQUARED / 1024);
		double M3 = (15 * ECC_SQUARED * ECC_SQUARED / 256 + 45 * ECC_SQUARED * ECC_SQUARED * ECC_SQUARED / 1024);
		double M4 = (35 * ECC_SQUARED * ECC_SQUARED * ECC_SQUARED / 3072);
		double M = EQUATORIAL_RADIUS * (M1 * LatRad - M2 * Math.sin(2 * LatRad) + M3 * Math.sin(4 * LatRad) - M4 * Math.sin(6 * LatRad));

		// The 500000 m false easting keeps eastings positive west of the central meridian; the int
		// cast truncates toward zero.
		UTMEast = Integer.toString((int) (UTMScaleFactor * N * (A1 + (1 - T + C) * A1 * A1 * A1 / 6 +
				(5 - 18 * T + T * T + 72 * C - 58 * eccPrimeSquared) * A1 * A1 * A1 * A1 * A1 / 120) + 500000.0));

		// Southern latitudes add a 10,000,000 m false northing so that northings stay positive.
		double FENorth = (uLatitude<0)? 10000000.0 : 0;
		UTMNorth = Integer.toString((int)((M + N * Math.tan(LatRad) * (A1 * A1 / 2 + (5 - T + 9 * C + 4 * C * C) * A1 * A1 * A1 * A1 / 24 +
				(61 - 58 * T + T * T + 600 * C - 330 * eccPrimeSquared) * A1 * A1 * A1 * A1 * A1 * A1 / 720)) * UTMScaleFactor + FENorth));
	}

	/**
	 * Parses "zoneBand easting northing" and returns false for any malformed part. For "32u 500000
	 * 0": band 'U', zone 32, central meridian 9, D = 0 and northing 0, so latTemp is 0 and the
	 * results are latitude 0, longitude 9.
	 */
	static Boolean utmString2LonLat(String strUTM) {

		// Splitting on a single space means doubled spaces create empty tokens and fail the count
		// of three.
		String[] strings = strUTM.toUpperCase().trim().split(" ");
		// check format
		if (strings.length != 3) return false;
		// get UTM zone
		if (strings[0].length() < 2 || strings[0].length() > 4)
			return false;
		// get band (zone letter)
		int bandLetter = strings[0].charAt(strings[0].length() - 1);
		// indexOf takes an int, so the char code from charAt is looked up directly.
		if (UTMValidLetters.indexOf(bandLetter) == -1) return false;
		// get UTM zone number
		strings[0] = strings[0].substring(0,strings[0].length() - 1);

		int UTMZoneNumber;
		double e1, M1, mu1, J1, C1, T1, R1, D, Easting, Northing;

		final double eePrime = ECC_SQUARED / (1 - ECC_SQUARED);
		final double FalseEasting = 500000.0;
		final double FalseNorthing1 = 0.0;				// northern hemisphere
		final double FalseNorthing2 = 10000000.0;		// southern hemisphere
		final double UTMLonGap = 6.0;

		// The zone must be 1 to 60 and both distances non-negative; a NumberFormatException from
		// any parse also returns false.
		try {
			UTMZoneNumber = Integer.parseInt(strings[0]);
			if (UTMZoneNumber < 1 || UTMZoneNumber > 60) return false;
			Easting = Double.parseDouble(strings[1]);
			if (Easting < 0) return false;
			Northing = Double.parseDouble(strings[2]);
			if (Northing < 0) return false;
		} catch (Exception e) {
			return false;
		}

		// e1 feeds the footpoint series: mu1 is the rectifying latitude from the arc length M1,
		// and latTemp the footpoint latitude from which the final series start.
		e1 = (1.0 - Math.sqrt(1.0 - ECC_SQUARED)) / (1.0 + Math.sqrt(1.0 - ECC_SQUARED));
		D = Easting - FalseEasting;
		// bands below 'N' are in the southern hemisphere
		double f1 = bandLetter - 78;
		double UTMZoneLongitudeOrigin = ((UTMZoneNumber - 1) * UTMLonGap + -180) + (UTMLonGap / 2.0);
		// 'M' is 77, so f1 = -1 selects the southern false northing; 'N' gives 0 and selects the
		// northern one.
		double FalseNorth = (f1 < 0) ?  FalseNorthing2 : FalseNorthing1;
		M1 = (Northing - FalseNorth) / UTMScaleFactor;
		mu1 = M1/(EQUATORIAL_RADIUS * (1 - ECC_SQUARED /4 - 3 * ECC_SQUARED *ECC_SQUARED/64 - 5 * ECC_SQUARED * ECC_SQUARED *ECC_SQUARED / 256));
		J1 = (3 * e1/2 - 27 * e1*e1*e1/32.0);
		C1 = 21 * e1*e1/16 - 55 * e1*e1*e1*e1 /32;
		T1 = 151 * e1 * e1 *e1/96;
		double latTemp = mu1 + J1 * Math.sin(2*mu1) + C1 *Math.sin(4 * mu1) + T1* Math.sin(6 * mu1);
		R1 = EQUATORIAL_RADIUS * (1 - ECC_SQUARED)/Math.pow(1 - ECC_SQUARED * Math.sin(latTemp) * Math.sin(latTemp),1.5);
		double N1 = EQUATORIAL_RADIUS/Math.sqrt(1- ECC_SQUARED * Math.sin(latTemp) * Math.sin(latTemp));
		double R = N1 * Math.tan(latTemp)/R1;
		double Q = D/( N1 * UTMScaleFactor);
		double T0 = Math.tan(latTemp)*Math.tan(latTemp);
		double C0 = eePrime*(Math.cos(latTemp) * Math.cos(latTemp));
		double Q2 = Q*Q;
		double Q3 = Q*Q*Q;
		double Q4 = Q*Q*Q*Q;
		double Q5 = Q*Q*Q*Q*Q;
		double Q6 = Q*Q*Q*Q*Q*Q;
		double C02 = C0*C0;
		// Both series are evaluated in radians and converted at the end; the longitude result is
		// an offset added to the zone's central meridian.
		UTMLat = (latTemp - R * (Q2/2 - (5 + 3 * T0 + 10* C0 -4 * C02 - 9* eePrime) * Q4/24 + (61+90 * T0 + 298 * C0 +45 * T0 * T0
				- 252 * eePrime - 3 * C02) * Q6/720)) * RAD_TO_DEG;
		UTMLon = (Q - (1 + 2* T0 + C0) * Q3/6 + (5 - 2* C0 + 28* T0 - 3 * C02 + 8* eePrime + 24* T0*T0) * Q5/120)/Math.cos(latTemp);
		UTMLon = UTMZoneLongitudeOrigin + UTMLon * RAD_TO_DEG;
		return true;
	}

	/**
	 * Bands are 8 degrees wide from -80 up to 72, and X covers 72 to 84. Anything else, including
	 * NaN, yields 'Z'.
	 */
	private static char UTMLetterDesignator(double Lat) {
		char LetterDesignator;
		if ((84 >= Lat) && (Lat >= 72)) LetterDesignator = 'X';
		else if ((72 > Lat) && (Lat >= 64)) LetterDesignator = 'W';
		else if ((64 > Lat) && (Lat >= 56)) LetterDesignator = 'V';
		else if ((56 > Lat) && (Lat >= 48)) LetterDesignator = 'U';
		else if ((48 > Lat) && (Lat >= 40)) LetterDesignator = 'T';
		else if ((40 > Lat) && (Lat >= 32)) LetterDesignator = 'S';
		else if ((32 > Lat) && (Lat >= 24)) LetterDesignator = 'R';
		else if ((24 > Lat) && (Lat >= 16)) LetterDesignator = 'Q';
		else if ((16 > Lat) && (Lat >= 8)) LetterDesignator = 'P';
		else if (( 8 > Lat) && (Lat >= 0)) LetterDesignator = 'N';
		else if (( 0 > Lat) && (Lat >= -8)) LetterDesignator = 'M';
		else if ((-8> Lat) && (Lat >= -16)) LetterDesignator = 'L';
		else if ((-16 > Lat) && (Lat >= -24)) LetterDesignator = 'K';
		else if ((-24 > Lat) && (Lat >= -32)) LetterDesignator = 'J';
		else if ((-32 > Lat) && (Lat >= -40)) LetterDesignator = 'H';
		else if ((-40 > Lat) && (Lat >= -48)) LetterDesignator = 'G';
		else if ((-48 > Lat) && (Lat >= -56)) LetterDesignator = 'F';
		else if ((-56 > Lat) && (Lat >= -64)) LetterDesignator = 'E';
		else if ((-64 > Lat) && (Lat >= -72)) LetterDesignator = 'D';
		else if ((-72 > Lat) && (Lat >= -80)) LetterDesignator = 'C';
		else LetterDesignator = 'Z'; // This is here as an error flag to show
                                 // that the Latitude is outside the UTM limits
		return LetterDesignator;
	}
}
