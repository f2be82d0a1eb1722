package com.alnolin.train.equipment;

/**
 * Settings of the outdoor training home, one instance for the app. The home page asks for it
 * whenever the sport type changes, so it exists before a run is set up.
 */
public class TrainSettings {
    private static TrainSettings instance;

    private TrainSettings() {
    }

    public static synchronized TrainSettings getInstance() {
        if (instance == null) {
            instance = new TrainSettings();
        }
        return instance;
    }
}
