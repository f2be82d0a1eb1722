package com.alnolin.train.bean;

/**
 * Routes of the eight bike map rooms, {latitude, longitude} per row, each a loop as long as its
 * room (12.1, 14.58, 15.68, 11.12, 14.45, 32.92, 17.18, 29.54 km).
 */
public class RouteRepository {
    private static RouteRepository instance;

    private final double[][] route1 = PresetRoutes.loop(30.2420, 120.1500, 12.1);
    private final double[][] route2 = PresetRoutes.loop(40.0020, 116.3910, 14.58);
    private final double[][] route3 = PresetRoutes.loop(31.2400, 121.4700, 15.68);
    private final double[][] route4 = PresetRoutes.loop(24.4798, 118.0894, 11.12);
    private final double[][] route5 = PresetRoutes.loop(36.0671, 120.3826, 14.45);
    private final double[][] route6 = PresetRoutes.loop(25.0389, 102.7183, 32.92);
    private final double[][] route7 = PresetRoutes.loop(29.5630, 106.5516, 17.18);
    private final double[][] route8 = PresetRoutes.loop(18.2528, 109.5119, 29.54);

    public static synchronized RouteRepository getInstance() {
        if (instance == null) {
            instance = new RouteRepository();
        }
        return instance;
    }

    public double[][] getRoute1() {
        return route1;
    }

    public double[][] getRoute2() {
        return route2;
    }

    public double[][] getRoute3() {
        return route3;
    }

    public double[][] getRoute4() {
        return route4;
    }

    public double[][] getRoute5() {
        return route5;
    }

    public double[][] getRoute6() {
        return route6;
    }

    public double[][] getRoute7() {
        return route7;
    }

    public double[][] getRoute8() {
        return route8;
    }
}
