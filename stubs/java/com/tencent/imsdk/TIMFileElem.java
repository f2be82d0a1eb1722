// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.: a file element.
package com.tencent.imsdk;

import java.io.File;

public class TIMFileElem extends TIMElem {
    private String path = "";
    private String fileName = "";

    public TIMFileElem() {
        type = TIMElemType.File;
    }

    public void setPath(String path) {
        this.path = path == null ? "" : path;
    }

    public String getPath() {
        return path;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName == null ? "" : fileName;
    }

    public String getFileName() {
        return fileName;
    }

    /** "Downloads" the file: copies the sender's file to path. */
    public void getToFile(String path, TIMCallBack cb) {
        IMCore.copyFile(this.path, path, cb);
    }

    @Override
    int prepareForSend() {
        File file = new File(path);
        if (!file.isFile()) {
            return IMCore.ERR_FILE_NOT_FOUND;
        }
        if (fileName.isEmpty()) {
            fileName = file.getName();
        }
        return 0;
    }
}
