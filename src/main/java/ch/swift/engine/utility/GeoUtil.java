package ch.swift.engine.utility;

/**
 * Distances on the earth's surface.
 */
public class GeoUtil {

    private static final double EARTH_RADIUS_KM = 6371.0;

    /**
     * Great-circle (orthodrome) distance in km between two points given in degrees, by the
     * haversine formula on a sphere of the earth's mean radius.
     */
    public static double calcDistOrthodrome(double lat1, double lon1, double lat2, double lon2) {
        double phi1 = Math.toRadians(lat1);
        double phi2 = Math.toRadians(lat2);
        double dPhi = Math.toRadians(lat2 - lat1);
        double dLambda = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dPhi / 2) * Math.sin(dPhi / 2)
                + Math.cos(phi1) * Math.cos(phi2) * Math.sin(dLambda / 2) * Math.sin(dLambda / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return EARTH_RADIUS_KM * c;
    }
}
