// Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK): the registry of platforms by name.
// Test hooks: setAccount (the account a sign-in gives) and setOutcome (complete / cancel / error).
package cn.sharesdk.framework;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
    public static final int OUTCOME_COMPLETE = 0;
    public static final int OUTCOME_CANCEL = 1;
    public static final int OUTCOME_ERROR = 2;

    private static final Map<String, Platform> platforms = new HashMap<>();
    private static final Map<String, String[]> accounts = new HashMap<>();
    private static final Map<String, Integer> outcomes = new HashMap<>();

    public static synchronized Platform getPlatform(String name) {
        Platform p = platforms.get(name);
        if (p == null) {
            if (Wechat.NAME.equals(name)) p = new Wechat();
            else if (WechatMoments.NAME.equals(name)) p = new WechatMoments();
            else if (QQ.NAME.equals(name)) p = new QQ();
            else if (SinaWeibo.NAME.equals(name)) p = new SinaWeibo();
            else return null;
            platforms.put(name, p);
        }
        return p;
    }

    /** Test hook: the account the platform's next sign-ins give (token null = a fresh token each time). */
    public static synchronized void setAccount(String platformName, String token, String userId, String userName, String userIcon) {
        accounts.put(platformName, new String[]{token, userId, userName, userIcon});
        Platform p = platforms.get(platformName);
        if (p != null) {
            p.getDb().clear();
        }
    }

    /** Test hook: how the platform answers sign-in and share from now on (default OUTCOME_COMPLETE). */
    public static synchronized void setOutcome(String platformName, int outcome) {
        outcomes.put(platformName, outcome);
    }

    static synchronized int outcomeOf(String platformName) {
        Integer o = outcomes.get(platformName);
        return o == null ? OUTCOME_COMPLETE : o;
    }

    /** {token, userId, userName, userIcon}; by default one stable open id per platform. */
    static synchronized String[] accountOf(String platformName) {
        String[] a = accounts.get(platformName);
        if (a != null) {
            return a;
        }
        String openId = UUID.nameUUIDFromBytes(("openid:" + platformName).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
        return new String[]{null, openId, platformName + " user", ""};
    }
}
