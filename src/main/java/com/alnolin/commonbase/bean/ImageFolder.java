package com.alnolin.commonbase.bean;

/**
 * A gallery folder in the image picker: its path, first image and number of images.
 */
public class ImageFolder {
    private String dir;
    private String firstImagePath;
    private int count;

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Last path segment of the folder, e.g. "/sdcard/DCIM/Camera" gives "Camera".
     */
    public String getName() {
        if (dir == null) {
            return "";
        }
        return dir.substring(dir.lastIndexOf('/') + 1);
    }
}
