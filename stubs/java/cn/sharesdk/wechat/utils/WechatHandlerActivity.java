// Stand-in for ShareSDK's WeChat utils (cn.sharesdk.wechat.utils.WechatHandlerActivity): the activity WeChat
// calls back into. No WeChat app talks to it here, so it only closes itself.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

public abstract class WechatHandlerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
