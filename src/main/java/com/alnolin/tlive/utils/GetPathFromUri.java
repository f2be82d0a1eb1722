package com.alnolin.tlive.utils;

import android.content.Context;
import android.net.Uri;

import com.ralrolor.projectframe.util.FileUtils;

/**
 * File path of a picked file's Uri (content or file Uri).
 */
public class GetPathFromUri {
    public static String getPath(Context context, Uri uri) {
        return FileUtils.getPathFromUri(context, uri);
    }
}
