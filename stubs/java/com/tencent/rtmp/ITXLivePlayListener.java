// Stand-in for the Tencent LiteAV live/VOD SDK, com.tencent.rtmp.: live player events (main looper).
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePlayListener {
    void onPlayEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
