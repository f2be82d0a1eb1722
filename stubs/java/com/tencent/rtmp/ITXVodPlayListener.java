// Stand-in for the Tencent LiteAV live/VOD SDK, com.tencent.rtmp.: VOD player events (main looper).
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXVodPlayListener {
    void onPlayEvent(TXVodPlayer player, int event, Bundle param);

    void onNetStatus(TXVodPlayer player, Bundle status);
}
