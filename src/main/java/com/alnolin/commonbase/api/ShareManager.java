/*
 * Shares a title, text, image and link through ShareSDK to QQ, WeChat, WeChat Moments or Weibo.
 * `showSharePopup` stores the share data in the singleton and shows a bottom popup. A button click
 * dismisses the popup and calls `share` with the stored values. `share` builds the platform
 * parameters, which include a mini-program page path derived from the URL when that mode is on.
 * The singleton itself is the ShareSDK listener and shows a toast for success, cancel or error.
 */
package com.alnolin.commonbase.api;

import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alnolin.commonbase.R;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.util.ToastUtils;
import com.alnolin.commonbase.support.BasePopupWindow;

import java.util.HashMap;

/**
 * Singleton that holds the share data between `showSharePopup` and the click that uses it, so a
 * new popup replaces the values of the previous one.
 */
public class ShareManager implements PlatformActionListener, View.OnClickListener {
    private static ShareManager instance;
    private BasePopupWindow popupWindow;

    private String shareUrl;

    private String title;
    private String imageUrl;
    private String content;

    /**
     * Set by each `showSharePopup` call. It only matters for the WeChat (non-Moments) target.
     */
    private boolean wxMiniProgram = false;

    private ShareManager() {
    }

    public static ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    public void share(String platName, String title, String content, String imageUrl, final String url) {

        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(title);
        // An empty or null image falls back to a fixed logo. Either way the value goes through
        // `ImageLoader.toFullUrl`.
        if (TextUtils.isEmpty(imageUrl)) {
            sp.setImageUrl(ImageLoader.toFullUrl("http://static.example/public/app/logo.png"));
        } else {
            sp.setImageUrl(ImageLoader.toFullUrl(imageUrl));
        }
        sp.setText(content);

        if (WechatMoments.NAME.equals(platName)) {
            sp.setShareType(Platform.SHARE_WEBPAGE);
        } else if (Wechat.NAME.equals(platName)) {
            if (wxMiniProgram) {
                sp.setShareType(Platform.SHARE_WXMINIPROGRAM);//微信分享小程序
                sp.setWxUserName("YOUR_MINI_PROGRAM_ID");
                // The invite code is everything after "inviteCode=" in the URL.
                if (url.contains("#/partner/inviteConfirm?inviteCode=")) {
                    // 35 is the length of "#/partner/inviteConfirm?inviteCode=". For example,
                    // ".../#/partner/inviteConfirm?inviteCode=AB12" yields the path
                    // "...?inviteCode=AB12&fuid=" plus the stored "user_id".
                    sp.setWxPath("pages/partner/inviteConfirm/inviteConfirm?inviteCode=" + url.substring(url.indexOf("#/partner/inviteConfirm?inviteCode=") + 35) + "&fuid=" + LoginManager.getInstance().getPref("user_id"));
                } else if (url.contains("#/shop/productDetail/")) {
                    // "productDetail/" is 14 chars, so the id starts right after it and ends at
                    // the next "?" if one follows. For example, ".../#/shop/productDetail/42?from=app"
                    // gives "42". A URL matching none of the three patterns sets no path.
                    sp.setWxPath("pages/shop/productDetail/productDetail?id=" + (url.indexOf("?", url.indexOf("productDetail/") + 14) >= 0 ? url.substring(url.indexOf("productDetail/") + 14, url.indexOf("?", url.indexOf("productDetail/") + 14)) : url.substring(url.indexOf("productDetail/") + 14)) + "&fuid=" + LoginManager.getInstance().getPref("user_id"));
                } else if (url.contains("/#/live/")) {
                    // "/#/live/" is 8 chars, and the id runs to the next "?" or to the end. For
                    // example, ".../#/live/7?x=1" gives id "7" and ".../#/live/7" also gives "7".
                    sp.setWxPath("pages/shop/liveDetail/liveDetail?id=" + (url.indexOf("?", url.indexOf("/#/live/") + 8) >= 0 ? url.substring(url.indexOf("/#/live/") + 8, url.indexOf("?", url.indexOf("/#/live/") + 8)) : url.substring(url.indexOf("/#/live/") + 8)) + "&fuid=" + LoginManager.getInstance().getPref("user_id"));
                }
            } else {
                Log.e("Debug-E", "wxMINI: " + wxMiniProgram);
                sp.setShareType(Platform.SHARE_WEBPAGE);
            }
        } else if (SinaWeibo.NAME.equals(platName)) {
            sp.setUrl("");
            // Weibo gets the link appended to the text.
            sp.setText(content + url);
        } else {
            sp.setUrl(url);
        }
        // Applied after the branch for every platform. It overrides the empty URL set for Weibo
        // and repeats the else branch.
        sp.setUrl(url);
        sp.setTitleUrl(url);  //标题的超链接
        sp.setSiteUrl(url);
        sp.setSite(ProjectContext.context.getString(R.string.net_side));

        Platform plat = ShareSDK.getPlatform(platName);
        plat.SSOSetting(true);
        // 设置分享事件回调
        plat.setPlatformActionListener(this);
        // 执行图文分享
        plat.share(sp);

    }

    @Override
    public void onCancel(Platform arg0, int arg1) {
        String msg = ProjectContext.resources.getString(R.string.share_cancel);
        ToastUtils.show(ProjectContext.context, msg);
    }

    @Override
    public void onClick(View v) {
        // The popup is dismissed first. The later call in the cancel branch then does nothing,
        // because `dismissPopup` has already cleared the field.
        int i = v.getId();
        dismissPopup();
        if (i == R.id.Share_QQFriends) {
            share(QQ.NAME, title, content, imageUrl, shareUrl);
        } else if (i == R.id.Share_WeChat) {
            share(Wechat.NAME, title, content, imageUrl, shareUrl);
        } else if (i == R.id.Share_WeChatFriends) {
            share(WechatMoments.NAME, title, content, imageUrl, shareUrl);
        } else if (i == R.id.Share_WeiBo) {
            share(SinaWeibo.NAME, title, content, imageUrl, shareUrl);
        } else if (i == R.id.cancleTv) {
            dismissPopup();
        }
    }

    @Override
    public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
        String msg = ProjectContext.resources.getString(R.string.share_success);
        ToastUtils.show(ProjectContext.context, msg);
    }

    @Override
    public void onError(Platform arg0, int arg1, Throwable arg2) {
        String msg = ProjectContext.resources.getString(R.string.share_error);
        ToastUtils.show(ProjectContext.context, msg);
    }

    public BasePopupWindow showSharePopup(BaseActivity activity, boolean isWxMiniProgram, String title, String content, String imageUrl, String shareUrl) {
        // Convenience overload: the Weibo button is hidden and no callback is given.
        return showSharePopup(activity, isWxMiniProgram, false, title, content, imageUrl, shareUrl, null);
    }

    public BasePopupWindow showSharePopup(BaseActivity activity, boolean isWxMiniProgram, boolean showWeibo, String title, String content, String imageUrl, String shareUrl, ShareCallback shareCallback) {
        // Stored so that `onClick` can pass them to `share` after the user picks a platform.
        this.wxMiniProgram = isWxMiniProgram;
        this.title = title;
        this.content = content;

        this.imageUrl = imageUrl;

        this.shareUrl = shareUrl;
        Log.e("Debug-E", "shareUrl: " + this.shareUrl);


        popupWindow = new BasePopupWindow(activity, R.layout.pop_share);
        popupWindow.setAnimationStyle(R.style.PopUpWindowTheme);
        popupWindow.getViewHelper().setOnClickListener(R.id.Share_QQFriends, this);
        popupWindow.getViewHelper().setOnClickListener(R.id.Share_WeChat, this);
        popupWindow.getViewHelper().setOnClickListener(R.id.Share_WeChatFriends, this);
        popupWindow.getViewHelper().setOnClickListener(R.id.cancleTv, this);
        popupWindow.getViewHelper().setVisible(R.id.Share_WeiBo, showWeibo);
        // The Weibo button gets its own listener. It runs the caller's `ShareCallback` instead of
        // `share`, and it replaces the branch in `onClick` for that button.
        popupWindow.getViewHelper().setOnClickListener(R.id.Share_WeiBo, v -> {
            dismissPopup();
            if (shareCallback != null)
                shareCallback.onAction();
        });

        // Shown at the bottom of the activity's root view. A fresh popup is created on every call.
        popupWindow.showAtLocation(activity.viewUtils.getRootView(), Gravity.BOTTOM, 0, 0);

        return popupWindow;
    }

    private void dismissPopup() {
        // The field is cleared after dismissing, so repeated calls and the second call in
        // `onClick` do nothing.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Action supplied by the caller and run when the Weibo button is tapped.
     */
    public interface ShareCallback {
        void onAction();
    }
}
