package com.ralrolor.projectframe;

import okhttp3.HttpUrl;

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

    /**
     * The URL with the scheme, host and port of serverUrl; path, query and fragment kept. A URL
     * that does not parse (null, empty, relative) comes back as it is.
     */
    public static String toServerUrl(String url) {
        HttpUrl original = url == null ? null : HttpUrl.parse(url);
        HttpUrl server = HttpUrl.parse(serverUrl);
        if (original == null || server == null) {
            return url;
        }
        return original.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build().toString();
    }
}
