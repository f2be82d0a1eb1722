// Stand-in for the Tencent LiteAV live/VOD SDK, com.tencent.rtmp.: VOD player cache settings (kept, no download here).
package com.tencent.rtmp;

public class TXVodPlayConfig {
    String cacheFolderPath = "";
    int maxCacheItems;

    public void setCacheFolderPath(String path) {
        cacheFolderPath = path == null ? "" : path;
    }

    public void setMaxCacheItems(int count) {
        maxCacheItems = count;
    }
}
