package com.ralrolor.projectframe;

/**
 * Switches of the framework.
 */
public class FrameConfig {
    /**
     * Debug output (request logging, CommonUtils.logException). The app sets it in onCreate.
     */
    public static boolean debug = false;

    /**
     * Base address of the backend. The network layer puts its scheme, host and port in place of
     * those of every URL the app names; path and query stay. Taken from the system property
     * "app.server" when set.
     */
    public static String serverUrl = System.getProperty("app.server", "http://127.0.0.1:8080");
}
