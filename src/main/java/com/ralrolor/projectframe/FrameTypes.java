package com.ralrolor.projectframe;

/**
 * Callback types shared by the framework screens.
 */
public class FrameTypes {

    /**
     * Told why a photo could not be taken (no camera, no storage, intent failed).
     */
    public interface PhotoCallback {
        void onError(Exception e);
    }
}
