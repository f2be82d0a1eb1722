// Stand-in for the Tencent LiteAV live/VOD SDK, com.tencent.rtmp.: live pusher events (main looper).
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePushListener {
    void onPushEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
