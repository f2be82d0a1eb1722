// Stand-in for ShareSDK (cn.sharesdk.framework.Platform): one social platform (sign-in and share).
// No messenger app is reachable here: share() reports done, and showUser() signs in with the account
// that ShareSDK hands out for the platform (see ShareSDK.setAccount / setOutcome for tests).
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;

public abstract class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    public static final int SHARE_WEBPAGE = 4;
    public static final int SHARE_WXMINIPROGRAM = 11;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PlatformDb db = new PlatformDb(getName());
    private PlatformActionListener listener;
    private boolean sso = true;

    public abstract String getName();

    public PlatformDb getDb() {
        return db;
    }

    /**
     * The flag is only stored in sso, which nothing reads, so turning single sign-on off changes
     * nothing in this stub; in ShareSDK it makes authorization go through the web page instead of
     * the installed client app.
     */
    public void SSOSetting(boolean disable) {
        this.sso = !disable;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * removeCookie is ignored here and only the stored authorization is cleared, whereas ShareSDK
     * also clears the web view's cookies when it is true.
     */
    public void removeAccount(boolean removeCookie) {
        db.clear();
    }

    /** Asks the platform for an authorization (the account ShareSDK hands out) and stores it. */
    public void authorize() {
        final int outcome = ShareSDK.outcomeOf(getName());
        if (outcome == ShareSDK.OUTCOME_COMPLETE && !db.isValid()) {
            String[] a = ShareSDK.accountOf(getName());
            db.set(a[0] != null ? a[0] : UUID.randomUUID().toString().replace("-", ""), a[1], a[2], a[3]);
        }
        // The authorization page answers later, to whichever listener is set by then.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                PlatformActionListener l = listener;
                if (l == null) return;
                if (outcome == ShareSDK.OUTCOME_COMPLETE) {
                    l.onComplete(Platform.this, ACTION_AUTHORIZING, new HashMap<String, Object>());
                } else if (outcome == ShareSDK.OUTCOME_CANCEL) {
                    l.onCancel(Platform.this, ACTION_AUTHORIZING);
                } else {
                    l.onError(Platform.this, ACTION_AUTHORIZING, new Throwable(getName() + " client is not available"));
                }
            }
        });
    }

    /** Authorizes when there is no stored authorization, then fetches the user's profile (account). */
    public void showUser(String account) {
        final int outcome = ShareSDK.outcomeOf(getName());
        final HashMap<String, Object> res = new HashMap<>();
        if (outcome == ShareSDK.OUTCOME_COMPLETE) {
            if (!db.isValid()) {
                String[] a = ShareSDK.accountOf(getName());
                // Each authorization hands out a fresh access token for the same open id.
                db.set(a[0] != null ? a[0] : UUID.randomUUID().toString().replace("-", ""), a[1], a[2], a[3]);
            }
            res.put("openid", db.getUserId());
            res.put("nickname", db.getUserName());
            res.put("headimgurl", db.getUserIcon());
        }
        answer(outcome, ACTION_USER_INFOR, res);
    }

    public void share(ShareParams params) {
        int outcome = ShareSDK.outcomeOf(getName());
        answer(outcome, ACTION_SHARE, new HashMap<>(params.toMap()));
    }

    private void answer(final int outcome, final int action, final HashMap<String, Object> res) {
        final PlatformActionListener l = listener;
        if (l == null) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (outcome == ShareSDK.OUTCOME_COMPLETE) {
                    l.onComplete(Platform.this, action, res);
                } else if (outcome == ShareSDK.OUTCOME_CANCEL) {
                    l.onCancel(Platform.this, action);
                } else {
                    l.onError(Platform.this, action, new Throwable(getName() + " client is not available"));
                }
            }
        });
    }

    /** Content of one share. */
    public static class ShareParams {
        private final HashMap<String, Object> params = new HashMap<>();

        public void setTitle(String title) {
            params.put("title", title);
        }

        public void setText(String text) {
            params.put("text", text);
        }

        public void setImageUrl(String imageUrl) {
            params.put("imageUrl", imageUrl);
        }

        public void setUrl(String url) {
            params.put("url", url);
        }

        public void setTitleUrl(String titleUrl) {
            params.put("titleUrl", titleUrl);
        }

        public void setSiteUrl(String siteUrl) {
            params.put("siteUrl", siteUrl);
        }

        public void setSite(String site) {
            params.put("site", site);
        }

        public void setWxUserName(String wxUserName) {
            params.put("wxUserName", wxUserName);
        }

        public void setWxPath(String wxPath) {
            params.put("wxPath", wxPath);
        }

        public void setShareType(int shareType) {
            params.put("shareType", shareType);
        }

        public HashMap<String, Object> toMap() {
            return params;
        }
    }
}
