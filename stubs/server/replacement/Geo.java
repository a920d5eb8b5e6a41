package replacement;

/**
 * Geometry of the replacement server: great-circle distance and the conversions between the
 * three coordinate systems the app names (GPS/WGS-84, the Chinese map datum GCJ-02 that AMap and
 * Google China use, and Baidu's BD-09). The server keeps its places and tasks in GCJ-02.
 */
public final class Geo {
    public static final int GPS = 0;
    public static final int GOOGLE = 2;
    public static final int BAIDU = 4;

    private static final double EARTH_RADIUS = 6371000.0;
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    private Geo() {
    }

    /** Metres between two points given as longitude, latitude. */
    public static double distance(double lng1, double lat1, double lng2, double lat2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** "lng,lat" as {lng, lat}, or null when it is not two numbers. */
    public static double[] parse(String lngLat) {
        if (lngLat == null) return null;
        String[] parts = lngLat.split(",");
        if (parts.length != 2) return null;
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Converts {lng, lat} from one system to another (GPS, GOOGLE or BAIDU). */
    public static double[] convert(int from, int to, double lng, double lat) {
        double[] gcj;
        if (from == GPS) gcj = wgsToGcj(lng, lat);
        else if (from == BAIDU) gcj = bdToGcj(lng, lat);
        else gcj = new double[]{lng, lat};
        if (to == GPS) return gcjToWgs(gcj[0], gcj[1]);
        if (to == BAIDU) return gcjToBd(gcj[0], gcj[1]);
        return gcj;
    }

    public static double[] wgsToGcj(double lng, double lat) {
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{lng + dLng, lat + dLat};
    }

    /** Inverse of wgsToGcj by fixed-point iteration (well under a metre after a few steps). */
    public static double[] gcjToWgs(double lng, double lat) {
        double wLng = lng, wLat = lat;
        for (int i = 0; i < 5; i++) {
            double[] g = wgsToGcj(wLng, wLat);
            wLng -= g[0] - lng;
            wLat -= g[1] - lat;
        }
        return new double[]{wLng, wLat};
    }

    public static double[] gcjToBd(double lng, double lat) {
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
        return new double[]{z * Math.cos(theta) + 0.0065, z * Math.sin(theta) + 0.006};
    }

    public static double[] bdToGcj(double lng, double lat) {
        double x = lng - 0.0065, y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new double[]{z * Math.cos(theta), z * Math.sin(theta)};
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
