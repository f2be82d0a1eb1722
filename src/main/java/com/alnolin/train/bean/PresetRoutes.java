package com.alnolin.train.bean;

/**
 * Routes of the eight running map rooms, {latitude, longitude} per row. Each is a closed loop
 * whose length is the room's distance (2.52, 4.71, 2.63, 1.5, 1.89, 2.76, 3.25, 3.31 km), so a run
 * that covers the room's distance ends where it started.
 */
public class PresetRoutes {
    public static double[][] route1 = loop(30.2590, 120.1388, 2.52);
    public static double[][] route2 = loop(39.9990, 116.2755, 4.71);
    public static double[][] route3 = loop(31.2304, 121.4910, 2.63);
    public static double[][] route4 = loop(22.5431, 114.0579, 1.5);
    public static double[][] route5 = loop(23.1291, 113.2644, 1.89);
    public static double[][] route6 = loop(30.5728, 104.0668, 2.76);
    public static double[][] route7 = loop(34.3416, 108.9398, 3.25);
    public static double[][] route8 = loop(32.0603, 118.7969, 3.31);

    private static final int POINTS = 60;
    private static final double METERS_PER_DEGREE = 111320d;

    /**
     * A circular loop around (lat, lng) that is km long, as POINTS + 1 rows (the last row closes
     * the loop). The radius is widened so that the polygon, not the circle, has that length.
     */
    static double[][] loop(double lat, double lng, double km) {
        double radius = km * 1000d / (2 * Math.PI) * (Math.PI / POINTS) / Math.sin(Math.PI / POINTS);
        double[][] route = new double[POINTS + 1][];
        for (int i = 0; i <= POINTS; i++) {
            double angle = 2 * Math.PI * (i % POINTS) / POINTS;
            route[i] = new double[]{
                    lat + radius * Math.sin(angle) / METERS_PER_DEGREE,
                    lng + radius * (1 - Math.cos(angle)) / (METERS_PER_DEGREE * Math.cos(Math.toRadians(lat)))};
        }
        return route;
    }
}
