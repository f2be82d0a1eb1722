package com.alnolin.train.bean;

/**
 * Routes of the eight rowing map rooms, {latitude, longitude} per row, each a loop as long as its
 * room (12.15, 7.83, 13.23, 8.89, 7.12, 8.0, 7.0, 9.24 km).
 */
public class RouteSettings extends RouteRepository {
    private static RouteSettings instance;

    private RouteSettings() {
        super(PresetRoutes.loop(30.2500, 120.1300, 12.15),
              PresetRoutes.loop(39.9400, 116.3900, 7.83),
              PresetRoutes.loop(31.1100, 121.0500, 13.23),
              PresetRoutes.loop(30.5300, 114.3700, 8.89),
              PresetRoutes.loop(31.9000, 120.2500, 7.12),
              PresetRoutes.loop(25.6100, 100.2700, 8.0),
              PresetRoutes.loop(24.9400, 102.6800, 7.0),
              PresetRoutes.loop(23.0500, 113.3900, 9.24));
    }

    public static synchronized RouteSettings getInstance() {
        if (instance == null) {
            instance = new RouteSettings();
        }
        return instance;
    }
}
