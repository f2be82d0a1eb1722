/*
 * Keeps eight route arrays, built once on the first getInstance call and handed out by numbered
 * getters; RouteSettings reuses this store with its own routes through the protected constructor.
 */
package com.alnolin.train.bean;

/**
 * Routes of the eight bike map rooms, {latitude, longitude} per row, each a loop as long as its
 * room (12.1, 14.58, 15.68, 11.12, 14.45, 32.92, 17.18, 29.54 km).
 */
public class RouteRepository {
    private static RouteRepository instance;

    /**
     * Holds one array per room, in constructor argument order; getRouteN returns element N-1
     * itself, so a change made by one caller is seen by every other caller.
     */
    private final double[][][] routes;

    protected RouteRepository(double[][]... routes) {
        this.routes = routes;
    }

    /**
     * Synchronized so that concurrent first calls build the routes only once; RouteSettings keeps
     * its own separate instance field.
     */
    public static synchronized RouteRepository getInstance() {
        if (instance == null) {
            instance = new RouteRepository(
                    PresetRoutes.loop(30.2420, 120.1500, 12.1),
                    PresetRoutes.loop(40.0020, 116.3910, 14.58),
                    PresetRoutes.loop(31.2400, 121.4700, 15.68),
                    PresetRoutes.loop(24.4798, 118.0894, 11.12),
                    PresetRoutes.loop(36.0671, 120.3826, 14.45),
                    PresetRoutes.loop(25.0389, 102.7183, 32.92),
                    PresetRoutes.loop(29.5630, 106.5516, 17.18),
                    PresetRoutes.loop(18.2528, 109.5119, 29.54));
        }
        return instance;
    }

    public double[][] getRoute1() {
        return routes[0];
    }

    public double[][] getRoute2() {
        return routes[1];
    }

    public double[][] getRoute3() {
        return routes[2];
    }

    public double[][] getRoute4() {
        return routes[3];
    }

    public double[][] getRoute5() {
        return routes[4];
    }

    public double[][] getRoute6() {
        return routes[5];
    }

    public double[][] getRoute7() {
        return routes[6];
    }

    public double[][] getRoute8() {
        return routes[7];
    }
}
