package com.zennoza.android.sdk.common.internal.utils;

/**
 * Numeric helpers.
 */
public class MathUtils {

    /**
     * Mean Earth radius in metres.
     */
    private static final double EARTH_RADIUS_IN_METRES = 6371000d;

    private MathUtils() {
    }

    /**
     * Great-circle distance between two coordinates given in degrees.
     *
     * @return the distance in metres
     */
    public static double calculateHaversineDistance(double latitude1, double longitude1,
                                                    double latitude2, double longitude2) {
        double deltaLatitude = Math.toRadians(latitude2 - latitude1);
        double deltaLongitude = Math.toRadians(longitude2 - longitude1);
        double a = Math.sin(deltaLatitude / 2) * Math.sin(deltaLatitude / 2)
                + Math.cos(Math.toRadians(latitude1)) * Math.cos(Math.toRadians(latitude2))
                * Math.sin(deltaLongitude / 2) * Math.sin(deltaLongitude / 2);
        // c is the central angle in radians. For example, one degree of latitude gives about
        // 111195 m.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return EARTH_RADIUS_IN_METRES * c;
    }

    /**
     * Rounds up to a multiple of unit, e.g. ceil(350000, 60000) is 360000.
     */
    public static long ceil(long value, long unit) {
        long result = floor(value, unit);
        // Exact multiples come back unchanged. ceil(-350000, 60000) is -300000.
        return result == value ? result : result + unit;
    }

    /**
     * Rounds down to a multiple of unit, e.g. floor(350000, 60000) is 300000.
     */
    public static long floor(long value, long unit) {
        // A unit of 0 throws ArithmeticException.
        long quotient = value / unit;
        // Java division truncates toward zero, so a nonzero remainder with differing signs needs
        // one step down. floor(-350000, 60000) goes from -5 to -6, giving -360000.
        if (value % unit != 0 && (value < 0) != (unit < 0)) {
            quotient--;
        }
        return quotient * unit;
    }
}
